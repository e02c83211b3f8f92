package org.valnonex.onespawner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.StringUtil;
import org.bukkit.util.StructureSearchResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves as the plugin, as the listener for every handler below and as the tab
 * completer. The caches are plain HashMaps, filled from event handlers and from synchronous
 * scheduler tasks, so they are read and written on the server thread.
 */
public class Onespawner extends JavaPlugin implements Listener, TabCompleter {

    // --- DATA CACHING ---
    private final Map<Location, Integer> maxSpawnerWaves = new HashMap<>();
    /**
     * Together with maxSpawnerWaves above, holds the wave the next punch spawns; the GUI offers
     * only waves 1 to the max, and setwave may set both. Keys are block-aligned Locations with
     * zero yaw and pitch, as built by deserializeLoc or Block.getLocation, because Location.equals
     * compares world, coordinates, yaw and pitch; a player's fractional position would never match
     * a key.
     */
    private final Map<Location, Integer> selectedSpawnerWaves = new HashMap<>();
    /**
     * Owner UUID per core; onSpawnerInteract compares it with the clicking player to keep others
     * from using or opening someone else's core.
     */
    private final Map<Location, UUID> spawnerOwners = new HashMap<>();
    /**
     * Number of mobs from the core's latest wave still expected to die. onMobDeath decrements it,
     * onSpawnerInteract overwrites it with the wave size and may recount live tagged mobs; 0 lets
     * a new wave start.
     */
    private final Map<Location, Integer> activeWaveMobs = new HashMap<>();
    /**
     * At most one pending auto-return task per player; a new door use or /onespawner return
     * cancels the old task before it is replaced or removed.
     */
    private final Map<UUID, BukkitTask> activeTimeouts = new HashMap<>();

    // --- MATRIX & CUSTOM DATA CACHING ---
    private final Map<Integer, Map<String, List<ItemStack>>> customWaveLoot = new HashMap<>();
    /**
     * Like customWaveLoot above (absolute wave number, then "common", "uncommon" or "rare", then
     * items), this is filled at runtime. Keys are dimension names "overworld", "nether" and
     * "the_end"; a launch puts one entry per selected dimension, replacing any earlier one, so
     * each dimension holds at most one mystery event.
     */
    private final Map<String, EventWaveData> activeEvents = new HashMap<>(); 
    /**
     * Per-admin matrix settings, created on first open and dropped in onMatrixClose, so each fresh
     * opening starts from MatrixSession defaults.
     */
    private final Map<UUID, MatrixSession> activeGuiSessions = new HashMap<>(); 

    /**
     * A mystery-event override: when the dimension's entry has waveNumber equal to the wave being
     * listed or spawned, amount and mysteryMob replace the profile's mob count and mob type, while
     * loot still comes from the wave's profile.
     */
    public static class EventWaveData {
        public final int waveNumber;
        public final int amount;
        public final EntityType mysteryMob;
        public EventWaveData(int waveNumber, int amount, EntityType mysteryMob) {
            this.waveNumber = waveNumber; this.amount = amount; this.mysteryMob = mysteryMob;
        }
    }

    /**
     * Mutable matrix form state. onMatrixClick changes wave in steps of 10 and amount in steps of
     * 5, each held to at least 1 with no upper limit, and toggles the three dimension flags; the
     * defaults select wave 50, 20 mobs, Overworld only.
     */
    public static class MatrixSession {
        public int wave = 50;
        public int amount = 20;
        public boolean overworld = true, nether = false, theEnd = false;
    }

    /**
     * Drives the island grid in generateIsland. On start it is rebuilt by counting each saved core
     * that loads from spawners.yml, nether cores included, so the next island takes the slot after
     * that count.
     */
    private int totalIslandsGenerated = 0;
    private final Random random = new Random();
    
    /**
     * Both files sit in the plugin data folder; spawnersFile and spawnersConfig stay null until
     * the first-tick task in onEnable runs initSpawnersData, so saveSpawnerData relies on that
     * task having run.
     */
    private File spawnersFile;
    private FileConfiguration spawnersConfig;
    private File customLootFile;
    private FileConfiguration customLootConfig;
    
    /**
     * Persistent data keys: spawnerKey tags spawned mobs with their core location, shivKey tags
     * the starter sword, homeKey, netherHomeKey, returnLocKey and lastWorldKey are stored on
     * players, waveKey and navPageKey mark wave-GUI items, and doorTypeKey marks door items with
     * their structure type.
     */
    private NamespacedKey spawnerKey;
    private NamespacedKey shivKey;
    private NamespacedKey homeKey;
    private NamespacedKey netherHomeKey;
    private NamespacedKey waveKey;
    private NamespacedKey doorTypeKey;
    private NamespacedKey returnLocKey;
    private NamespacedKey lastWorldKey;
    private NamespacedKey navPageKey;
    
    /**
     * Copies of config.yml values, set by loadConfigValues at enable and on /onespawner reload;
     * handlers read these fields rather than the config.
     */
    private int islandSpacing, maxWavesConfig;
    private int doorTimerSeconds, doorSearchRadius;
    private boolean bedExplosion, anchorExplosion;
    private float explosionPower;
    private double uncommonChance, rareChance, bossHealthBase, bossHealthPerWave;
    
    /**
     * Loop scaling per tier, where tier = (wave - 1) / 50: waves 1-50 are tier 0, 51-100 tier 1,
     * 101-150 tier 2.
     */
    private double healthMultPerTier, damageMultPerTier, rareBoostPerTier, uncommonBoostPerTier, doubleDropPerTier;

    /**
     * The keys are built first because every later step, including items and players read during
     * setup, uses them. Config and custom loot load next, then listeners register, and world
     * creation plus loading of saved cores wait for a task on the first server tick.
     */
    @Override
    public void onEnable() {
        spawnerKey = new NamespacedKey(this, "wave_mob_source");
        shivKey = new NamespacedKey(this, "is_core_shiv");
        homeKey = new NamespacedKey(this, "island_home");
        netherHomeKey = new NamespacedKey(this, "nether_island_home");
        waveKey = new NamespacedKey(this, "gui_wave_number");
        doorTypeKey = new NamespacedKey(this, "structure_door_type");
        returnLocKey = new NamespacedKey(this, "return_loc");
        lastWorldKey = new NamespacedKey(this, "last_world_type");
        navPageKey = new NamespacedKey(this, "nav_page");

        // loadConfigValues must run before any handler, since island spacing, drop chances and
        // scaling come only from the cached fields it sets.
        loadConfigValues();
        initCustomLootData();

        // Registers this same instance for every @EventHandler method, including the two separate
        // PlayerInteractEvent handlers.
        getServer().getPluginManager().registerEvents(this, this);
        if (getCommand("onespawner") != null) {
            getCommand("onespawner").setTabCompleter(this);
        }

        // Each world is created in its own try block, so a failure on the void world is logged and
        // the nether world is still attempted.
        Bukkit.getScheduler().runTask(this, () -> {
            try {
                // Only a world that is not already loaded is created; Bukkit.createWorld also
                // loads an existing world folder of that name.
                if (Bukkit.getWorld("onespawner_void") == null) {
                    getLogger().info("Generating 'onespawner_void'...");
                    WorldCreator voidCreator = new WorldCreator("onespawner_void");
                    voidCreator.generator(new VoidGenerator());
                    Bukkit.createWorld(voidCreator);
                    getLogger().info("'onespawner_void' created successfully!");
                }
            } catch (Exception e) {
                getLogger().severe("Error creating 'onespawner_void': " + e.getMessage());
            }

            try {
                if (Bukkit.getWorld("onespawner_nether") == null) {
                    getLogger().info("Generating 'onespawner_nether'...");
                    WorldCreator netherCreator = new WorldCreator("onespawner_nether");
                    // The nether environment matters beyond the sky: handlers tell nether cores
                    // apart by getEnvironment() == NETHER, not by name.
                    netherCreator.environment(World.Environment.NETHER);
                    netherCreator.generator(new VoidGenerator());
                    Bukkit.createWorld(netherCreator);
                    getLogger().info("'onespawner_nether' created successfully!");
                }
            } catch (Exception e) {
                getLogger().severe("Error creating 'onespawner_nether': " + e.getMessage());
            }
            // Saved cores are loaded once both void worlds exist, so deserializeLoc finds their worlds.
            initSpawnersData();
        });
        getLogger().info("OneSpawner Plugin has been enabled!");
    }

    /**
     * saveDefaultConfig writes the bundled config.yml only when no file exists, and reloadConfig
     * rereads it from disk, so edits on disk take effect on /onespawner reload. Each getter falls
     * back to its default when the key is missing.
     */
    private void loadConfigValues() {
        saveDefaultConfig(); reloadConfig();
        // Spacing between island grid slots in blocks; generateIsland multiplies the grid column
        // and row by it.
        islandSpacing = getConfig().getInt("general.island-spacing", 10000);
        // Unlock cap for onMobDeath: with 500, clearing wave 500 no longer unlocks 501; a value of
        // 0 or below removes the cap.
        maxWavesConfig = getConfig().getInt("general.max-waves", 500);
        doorTimerSeconds = getConfig().getInt("structure-doors.timer-seconds", 180);
        // Passed to locateNearestStructure as a radius in chunks, so 100 searches about 1600
        // blocks around the shifted origin.
        doorSearchRadius = getConfig().getInt("structure-doors.search-radius-chunks", 100);
        bedExplosion = getConfig().getBoolean("anti-exploit.bed-explosion", true);
        anchorExplosion = getConfig().getBoolean("anti-exploit.anchor-explosion", true);
        // Used for bed and respawn-anchor explosions; 5.0 matches a charged creeper's size in
        // power units, so larger values reach further.
        explosionPower = (float) getConfig().getDouble("anti-exploit.explosion-power", 5.0);
        // Chances are fractions compared against Random.nextDouble: 0.30 is 30 percent and the
        // default rare chance 0.005 is half a percent.
        uncommonChance = getConfig().getDouble("drop-rates.uncommon-chance", 0.30);
        rareChance = getConfig().getDouble("drop-rates.rare-chance", 0.005);
        bossHealthBase = getConfig().getDouble("boss-scaling.health-base", 30.0);
        bossHealthPerWave = getConfig().getDouble("boss-scaling.health-per-wave", 10.0);

        // Defaults mean: tier 1 doubles health (x2), tier 2 gives x3; damage gains 50 percent per
        // tier; rare and uncommon chances rise 1 and 5 points per tier; double-drop chance grows
        // 15 points per tier.
        healthMultPerTier = getConfig().getDouble("loop-scaling.health-multiplier-per-tier", 1.00);
        damageMultPerTier = getConfig().getDouble("loop-scaling.damage-multiplier-per-tier", 0.50);
        rareBoostPerTier = getConfig().getDouble("loop-scaling.rare-chance-boost-per-tier", 0.01);
        uncommonBoostPerTier = getConfig().getDouble("loop-scaling.uncommon-chance-boost-per-tier", 0.05);
        doubleDropPerTier = getConfig().getDouble("loop-scaling.double-drop-chance-per-tier", 0.15);
    }

    // --- CUSTOM FILE DATA MANIPULATION ---
    private void initSpawnersData(){ spawnersFile = new File(getDataFolder(), "spawners.yml"); if (!spawnersFile.exists()) { spawnersFile.getParentFile().mkdirs(); try { spawnersFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); } } spawnersConfig = YamlConfiguration.loadConfiguration(spawnersFile); if (spawnersConfig.contains("spawners")) { for (String key : spawnersConfig.getConfigurationSection("spawners").getKeys(false)) { Location loc = deserializeLoc(key.replace("|", ",")); if (loc != null) { maxSpawnerWaves.put(loc, spawnersConfig.getInt("spawners." + key + ".max")); selectedSpawnerWaves.put(loc, spawnersConfig.getInt("spawners." + key + ".selected")); spawnerOwners.put(loc, UUID.fromString(spawnersConfig.getString("spawners." + key + ".owner"))); activeWaveMobs.put(loc, 0); totalIslandsGenerated++; } } } }
    /**
     * Stores a core as spawners.<world|x|y|z>.owner, .max and .selected, the commas of
     * serializeLoc turned into "|" and turned back by initSpawnersData; a core at
     * onespawner_void,10000,64,0 is under "spawners.onespawner_void|10000|64|0". The whole file is
     * saved on every call. The caches are updated after the save attempt whether or not it
     * succeeded, since an IOException is only printed.
     */
    private void saveSpawnerData(Location loc, UUID owner, int max, int selected) { String key = serializeLoc(loc).replace(",", "|"); spawnersConfig.set("spawners." + key + ".owner", owner.toString()); spawnersConfig.set("spawners." + key + ".max", max); spawnersConfig.set("spawners." + key + ".selected", selected); try { spawnersConfig.save(spawnersFile); } catch (IOException e) { e.printStackTrace(); } maxSpawnerWaves.put(loc, max); selectedSpawnerWaves.put(loc, selected); spawnerOwners.put(loc, owner); }

    /**
     * Rebuilds customWaveLoot from customloot.yml: each key under "waves" is parsed as an absolute
     * wave number, so a non-numeric key makes Integer.parseInt throw. Each of the three rarities
     * gets a list, empty when absent, and entries that did not deserialize to ItemStack are
     * dropped. The map is cleared first, so a reload drops entries that exist only in memory.
     */
    private void initCustomLootData() { customLootFile = new File(getDataFolder(), "customloot.yml"); if (!customLootFile.exists()) { customLootFile.getParentFile().mkdirs(); try { customLootFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); } } customLootConfig = YamlConfiguration.loadConfiguration(customLootFile); customWaveLoot.clear(); if (customLootConfig.contains("waves")) { for (String waveStr : customLootConfig.getConfigurationSection("waves").getKeys(false)) { int w = Integer.parseInt(waveStr); Map<String, List<ItemStack>> rarities = new HashMap<>(); for (String rarity : Arrays.asList("common", "uncommon", "rare")) { List<?> rawList = customLootConfig.getList("waves." + w + "." + rarity); List<ItemStack> items = new ArrayList<>(); if (rawList != null) { for (Object obj : rawList) { if (obj instanceof ItemStack) items.add((ItemStack) obj); } } rarities.put(rarity, items); } customWaveLoot.put(w, rarities); } } }
    /**
     * Writes every wave and rarity list back under waves.<wave>.<rarity> and saves the whole file;
     * ItemStack is configuration-serializable, which lets initCustomLootData read the lists back
     * as ItemStack objects.
     */
    private void saveCustomLootData() { for (Map.Entry<Integer, Map<String, List<ItemStack>>> entry : customWaveLoot.entrySet()) { for (Map.Entry<String, List<ItemStack>> rEntry : entry.getValue().entrySet()) { customLootConfig.set("waves." + entry.getKey() + "." + rEntry.getKey(), rEntry.getValue()); } } try { customLootConfig.save(customLootFile); } catch (IOException e) { e.printStackTrace(); } }

    /**
     * Offers the empty-chunk generator for any world that names this plugin as its generator,
     * whatever the world name or generator id.
     */
    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) { return new VoidGenerator(); }

    /**
     * Runs on every join, not only the first: a player with a home is moved back onto it each time
     * they log in.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // A missing homeKey is what makes a player new; admin reset removes it so the next
        // generateIsland builds a fresh island.
        if (!p.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) {
            generateIsland(p);
        } else {
            String locStr = p.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING);
            Location home = deserializeLoc(locStr);
            // The home is the spawner block itself; +0.5 centres the player on it and +1 stands
            // them on top. When the home's world is not loaded, deserializeLoc gives null and no
            // teleport happens.
            if (home != null) p.teleport(home.clone().add(0.5, 1, 0.5));
        }
    }

    /**
     * Picks the respawn point from the name of the world the player last died in, recorded by
     * onPlayerDeath; when neither home resolves, the server's own respawn location stays.
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer();
        String lastWorld = p.getPersistentDataContainer().get(lastWorldKey, PersistentDataType.STRING);
        
        // Any world name containing "nether" qualifies, for example onespawner_nether or
        // world_nether. A nether home that cannot be resolved falls through to the overworld home
        // below.
        if (lastWorld != null && (lastWorld.contains("nether") || lastWorld.equals("world_nether"))) {
            if (p.getPersistentDataContainer().has(netherHomeKey, PersistentDataType.STRING)) {
                String locStr = p.getPersistentDataContainer().get(netherHomeKey, PersistentDataType.STRING);
                Location home = deserializeLoc(locStr);
                if (home != null) {
                    e.setRespawnLocation(home.clone().add(0.5, 1, 0.5));
                    return;
                }
            }
        }
        
        // Reached for deaths outside nether-named worlds, for players with no nether core yet, and
        // when the nether home fails to deserialize.
        if (p.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) {
            String locStr = p.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING);
            Location home = deserializeLoc(locStr);
            if (home != null) e.setRespawnLocation(home.clone().add(0.5, 1, 0.5));
        }
    }

    /**
     * Applies to every death in every world: inventory and levels are kept, nothing drops and no
     * experience orbs appear.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        e.setKeepInventory(true); e.getDrops().clear(); e.setKeepLevel(true); e.setDroppedExp(0);
        // The death world name is stored without ever being cleared, so each death overwrites it
        // for the following respawn.
        e.getPlayer().getPersistentDataContainer().set(lastWorldKey, PersistentDataType.STRING, e.getPlayer().getWorld().getName());
    }

    /**
     * No world check here: spawners, deepslate bricks and nether bricks cannot be broken by
     * players in any world, vanilla ones included.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Material type = e.getBlock().getType();
        if (type == Material.SPAWNER || type == Material.DEEPSLATE_BRICKS || type == Material.NETHER_BRICKS) { e.setCancelled(true); e.getPlayer().sendMessage(Component.text("The core arena blocks cannot be broken!", NamedTextColor.RED)); }
    }

    /**
     * Explosions still happen and can hurt entities in worlds whose name starts with "onespawner";
     * emptying the block list only stops them from destroying blocks.
     */
    @EventHandler public void onEntityExplode(EntityExplodeEvent e) { if (e.getLocation().getWorld().getName().startsWith("onespawner")) e.blockList().clear(); }
    /**
     * Same rule for block-caused explosions, such as beds or respawn anchors going off inside the
     * plugin worlds.
     */
    @EventHandler public void onBlockExplode(BlockExplodeEvent e) { if (e.getBlock().getWorld().getName().startsWith("onespawner")) e.blockList().clear(); }
    /**
     * Endermen can neither pick up nor place blocks in the plugin worlds, which keeps them from
     * lifting island bricks.
     */
    @EventHandler public void onEntityChangeBlock(EntityChangeBlockEvent e) { if (e.getEntity() instanceof Enderman && e.getBlock().getWorld().getName().startsWith("onespawner")) e.setCancelled(true); }
    /**
     * A piston push that would move any spawner block is cancelled whole, in every world.
     */
    @EventHandler public void onPistonExtend(BlockPistonExtendEvent e) { for (Block b : e.getBlocks()) { if (b.getType() == Material.SPAWNER) e.setCancelled(true); } }
    @EventHandler public void onPistonRetract(BlockPistonRetractEvent e) { for (Block b : e.getBlocks()) { if (b.getType() == Material.SPAWNER) e.setCancelled(true); } }
    /**
     * BlockState.getLocation is block-aligned, so it matches the core keys exactly; a portal frame
     * that would cover any saved core is not created.
     */
    @EventHandler public void onPortalCreate(PortalCreateEvent e) { for (BlockState state : e.getBlocks()) { if (maxSpawnerWaves.containsKey(state.getLocation())) { e.setCancelled(true); return; } } }

    /**
     * Only while bed-explosion is enabled: sleeping is allowed in the plugin worlds, while any bed
     * used in another world is removed and replaced by an explosion that sets fires and breaks
     * blocks.
     */
    @EventHandler
    public void onBedEnter(PlayerBedEnterEvent e) {
        if (!bedExplosion) return;
        Player p = e.getPlayer(); World w = p.getWorld();
        // The bed is set to air before the explosion so the blast does not also trigger a vanilla
        // bed explosion from the same block.
        if (!w.getName().startsWith("onespawner")) { e.setCancelled(true); Block bed = e.getBed(); bed.setType(Material.AIR); w.createExplosion(bed.getLocation(), explosionPower, true, true); p.sendMessage(Component.text("Beds destabilize and explode outside the Void!", NamedTextColor.RED)); }
    }

    /**
     * Only for right-clicking a respawn anchor in a nether-environment world that is not a plugin
     * world; the plugin's own nether and overworld anchors are untouched.
     */
    @EventHandler
    public void onRespawnAnchorInteract(PlayerInteractEvent e) {
        if (!anchorExplosion) return;
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block b = e.getClickedBlock();
        if (b != null && b.getType() == Material.RESPAWN_ANCHOR) {
            Player p = e.getPlayer(); World w = p.getWorld();
            // Cancelling the event first stops the anchor from being charged or used before it is
            // replaced by air and the explosion.
            if (!w.getName().startsWith("onespawner") && w.getEnvironment() == World.Environment.NETHER) {
                e.setCancelled(true); b.setType(Material.AIR); w.createExplosion(b.getLocation(), explosionPower, true, true);
                p.sendMessage(Component.text("Respawn anchors are unstable and explode in the vanilla Nether!", NamedTextColor.RED));
            }
        }
    }

    /**
     * Portal travel is rerouted only from the two plugin worlds: void to the player's nether core
     * and nether back to the overworld home. Portals in any other world keep their vanilla
     * behaviour.
     */
    @EventHandler
    public void onPlayerPortal(PlayerPortalEvent e) {
        Player p = e.getPlayer();
        World fromWorld = e.getFrom().getWorld();
        // The vanilla trip is cancelled first, so when the nether world is missing the player
        // simply stays in the void world.
        if (fromWorld.getName().equals("onespawner_void")) {
            e.setCancelled(true);
            World netherWorld = Bukkit.getWorld("onespawner_nether");
            if (netherWorld == null) return;

            Location netherHome;
            if (p.getPersistentDataContainer().has(netherHomeKey, PersistentDataType.STRING)) {
                netherHome = deserializeLoc(p.getPersistentDataContainer().get(netherHomeKey, PersistentDataType.STRING));
            } else {
                // The nether core sits under the player's position scaled by 8, with integer
                // division truncating toward zero: standing at block X 8003 gives 1000, and X -12
                // gives -1.
                int x = (p.getLocation().getBlockX() / 8);
                int z = (p.getLocation().getBlockZ() / 8);
                Location baseLoc = new Location(netherWorld, x, 64, z);
                
                // Builds the nether-brick platform and the spawner; both are protected by
                // onBlockBreak like the overworld bricks.
                rebuildIslandBlocks(baseLoc, true); 

                // A new nether core starts with max and selected wave 1; the counter reset to 0
                // below lets the first punch start a wave.
                saveSpawnerData(baseLoc, p.getUniqueId(), 1, 1);
                activeWaveMobs.put(baseLoc, 0);

                // A hidden, marker-sized, gravity-free, invulnerable, glowing armor stand is left
                // at the centre of the core block, mirroring generateIsland.
                ArmorStand stand = (ArmorStand) netherWorld.spawnEntity(baseLoc.clone().add(0.5, 0, 0.5), EntityType.ARMOR_STAND);
                stand.setVisible(false); stand.setMarker(true); stand.setGravity(false); stand.setSmall(true); stand.setGlowing(true); stand.setInvulnerable(true);
                
                // Stored as a serialized block location, which both onSpawnerInteract and
                // /onespawner fix compare against when adopting or rebuilding this core.
                p.getPersistentDataContainer().set(netherHomeKey, PersistentDataType.STRING, serializeLoc(baseLoc));
                netherHome = baseLoc;
            }
            // netherHome is null when a saved nether home points at a world that is not loaded;
            // the portal stays cancelled and the player is not moved.
            if (netherHome != null) {
                p.teleport(netherHome.clone().add(0.5, 1, 0.5));
                p.sendMessage(Component.text("Welcome to the Nether Void! Punch the Spawner to begin Nether Wave 1.", NamedTextColor.RED));
            }
        } else if (fromWorld.getName().equals("onespawner_nether")) {
            e.setCancelled(true); 
            World voidWorld = Bukkit.getWorld("onespawner_void");
            if (voidWorld == null) return;
            
            Location overworldHome = null;
            // The home is read straight from the player's data each time, so a reset that removed
            // homeKey leaves no destination.
            if (p.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) { overworldHome = deserializeLoc(p.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING)); }
            if (overworldHome != null) { p.teleport(overworldHome.clone().add(0.5, 1, 0.5)); p.sendMessage(Component.text("Returned to your Overworld Void island.", NamedTextColor.GREEN)); }
        }
    }

    /**
     * Handles right-clicks with items carrying doorTypeKey; plain iron doors are ignored because
     * they lack the tag. A successful use consumes one door, saves a return point and starts a
     * timer that pulls the player back.
     */
    @EventHandler
    public void onStructureDoorUse(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player p = e.getPlayer(); ItemStack item = e.getItem();
        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        if (!meta.getPersistentDataContainer().has(doorTypeKey, PersistentDataType.STRING)) return;

        // Cancelling here stops the tagged iron door from being placed as a block, and happens
        // before any check that might fail.
        e.setCancelled(true); 
        String structureTypeStr = meta.getPersistentDataContainer().get(doorTypeKey, PersistentDataType.STRING);
        World currentWorld = p.getWorld();
        
        // Doors only work from a world whose name starts with "onespawner"; using one inside a
        // vanilla world is refused with the door kept.
        if (!currentWorld.getName().startsWith("onespawner")) {
            p.sendMessage(Component.text("You can only use this door from your Onespawner void world!", NamedTextColor.RED));
            return;
        }

        // A name containing "nether" sends the search to world_nether: onespawner_nether searches
        // world_nether and onespawner_void searches world.
        boolean isNether = currentWorld.getName().contains("nether");
        World targetWorld = Bukkit.getWorld(isNether ? "world_nether" : "world");
        // When the expected vanilla world is not loaded, the first entry of Bukkit.getWorlds() is
        // used instead.
        if (targetWorld == null) targetWorld = Bukkit.getWorlds().get(0);

        Structure structure = getStructureFromString(structureTypeStr);
        if (structure == null) { p.sendMessage(Component.text("Invalid structure destination!", NamedTextColor.RED)); return; }

        p.sendMessage(Component.text("Locating nearest " + structureTypeStr + "...", NamedTextColor.YELLOW));

        // Shift the search origin by a random large amount so each door leads somewhere new.
        // nextInt(100000) - 50000 gives an exact range of -50000 to 49999 on each axis.
        int offsetX = random.nextInt(100000) - 50000;
        int offsetZ = random.nextInt(100000) - 50000;
        
        Location searchStart = p.getLocation().clone().add(offsetX, 0, offsetZ);
        searchStart.setWorld(targetWorld); // Search in the target world, not the void world

        // The last argument false means structures that were already found or looted also count;
        // the radius is doorSearchRadius chunks around the shifted origin.
        StructureSearchResult searchResult = targetWorld.locateNearestStructure(searchStart, structure, doorSearchRadius, false);

        if (searchResult != null && searchResult.getLocation() != null) {
            Location targetLoc = searchResult.getLocation();
            // The structure result is moved up to one above the highest block at that column; in the
            // nether, where that block is the bedrock roof, to the first open floor below the roof.
            targetLoc.setY(targetWorld.getHighestBlockYAt(targetLoc.getBlockX(), targetLoc.getBlockZ()) + 1);
            // Walks down from two blocks below the adjusted Y looking for two air blocks above a
            // solid one. With a bedrock roof at 127 the Y becomes 128 and the scan starts at 126,
            // stopping at the first standing space under the roof; if none is found the Y above
            // the roof stays.
            if (targetWorld.getEnvironment() == World.Environment.NETHER) for (int y = targetLoc.getBlockY() - 2; y > 0; y--) { if (targetWorld.getBlockAt(targetLoc.getBlockX(), y, targetLoc.getBlockZ()).getType() == Material.AIR && targetWorld.getBlockAt(targetLoc.getBlockX(), y + 1, targetLoc.getBlockZ()).getType() == Material.AIR && targetWorld.getBlockAt(targetLoc.getBlockX(), y - 1, targetLoc.getBlockZ()).getType().isSolid()) { targetLoc.setY(y); break; } }
            // The return point is saved before the teleport, from the player's current position in
            // the void world; serializeLoc keeps only block coordinates, so the player returns to
            // the block corner.
            p.getPersistentDataContainer().set(returnLocKey, PersistentDataType.STRING, serializeLoc(p.getLocation()));
            p.teleport(targetLoc);
            
            // Whole minutes by integer division: 180 seconds shows 3, 90 shows 1 and anything
            // under 60 shows 0.
            int mins = doorTimerSeconds / 60;
            p.sendMessage(Component.text("Teleported to " + structureTypeStr + "! You have " + mins + " minutes before returning.", NamedTextColor.GREEN));
            // The door is consumed only after a successful teleport; failed searches and invalid
            // types keep it.
            item.setAmount(item.getAmount() - 1);

            // Cancelling a still-pending task means only the latest door's timer can pull the
            // player back.
            if (activeTimeouts.containsKey(p.getUniqueId())) activeTimeouts.get(p.getUniqueId()).cancel();
            // Fires after doorTimerSeconds * 20 ticks, 3600 ticks at the default 180. A player who
            // is offline or already back in a plugin world is not moved and keeps the stored
            // return point, so /onespawner return still works later.
            BukkitTask task = Bukkit.getScheduler().runTaskLater(this, () -> {
                if (p.isOnline() && !p.getWorld().getName().startsWith("onespawner")) {
                    String locStr = p.getPersistentDataContainer().get(returnLocKey, PersistentDataType.STRING);
                    if (locStr != null) {
                        Location returnLoc = deserializeLoc(locStr);
                        if (returnLoc != null) { p.teleport(returnLoc); p.getPersistentDataContainer().remove(returnLocKey); p.sendMessage(Component.text("Time's up! The door connection shatters and pulls you back.", NamedTextColor.LIGHT_PURPLE)); p.playSound(p.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 1f); }
                    }
                }
                // The entry is removed whether or not a teleport happened, leaving the map clear
                // for the next door.
                activeTimeouts.remove(p.getUniqueId());
            }, doorTimerSeconds * 20L);
            activeTimeouts.put(p.getUniqueId(), task);
        } else { p.sendMessage(Component.text("Could not find a nearby " + structureTypeStr + " within range!", NamedTextColor.RED)); }
    }

    /**
     * Maps a door type name, in any case, to a vanilla structure key; VILLAGE always means the
     * plains village and OCEAN_MONUMENT the key "monument". Unknown names return null, and a key
     * missing from the registry also yields null.
     */
    private Structure getStructureFromString(String type) {
        String key = "";
        switch (type.toUpperCase()) {
            case "VILLAGE": key = "village_plains"; break; case "RUINED_PORTAL": key = "ruined_portal"; break;
            case "PILLAGER_OUTPOST": key = "pillager_outpost"; break; case "OCEAN_MONUMENT": key = "monument"; break;
            case "ANCIENT_CITY": key = "ancient_city"; break; case "TRIAL_CHAMBERS": key = "trial_chambers"; break;
            case "FORTRESS": key = "fortress"; break; case "BASTION": key = "bastion_remnant"; break; default: return null;
        }
        return Registry.STRUCTURE.get(NamespacedKey.minecraft(key));
    }

    /**
     * structureName is only shown to players, while targetType is the tag onStructureDoorUse
     * passes to getStructureFromString. The lore's minute count is fixed when the item is made, so
     * a later timer change in the config does not update existing doors.
     */
    private ItemStack createStructureDoor(String structureName, String targetType) {
        ItemStack door = new ItemStack(Material.IRON_DOOR); ItemMeta meta = door.getItemMeta();
        meta.displayName(Component.text(structureName + " Door", NamedTextColor.LIGHT_PURPLE)); 
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Right-click to teleport to a", NamedTextColor.GRAY));
        lore.add(Component.text("vanilla " + structureName + "!", NamedTextColor.GRAY));
        int mins = doorTimerSeconds / 60;
        lore.add(Component.text("Auto-returns home after " + mins + " minutes.", NamedTextColor.DARK_GRAY));
        meta.lore(lore);
        // /onespawner givedoor puts the raw uppercased argument here, so an unknown type still
        // yields a door that reports an invalid destination when used.
        meta.getPersistentDataContainer().set(doorTypeKey, PersistentDataType.STRING, targetType);
        door.setItemMeta(meta); return door;
    }

    /**
     * Picks one target uniformly from the pool of the core's dimension, then makes a readable name
     * from it: "PILLAGER_OUTPOST" becomes "Pillager Outpost".
     */
    private ItemStack getRandomStructureDoor(boolean isNether) {
        String[] overworldTargets = {"VILLAGE", "RUINED_PORTAL", "PILLAGER_OUTPOST", "OCEAN_MONUMENT", "ANCIENT_CITY", "TRIAL_CHAMBERS"};
        String[] netherTargets = {"FORTRESS", "BASTION", "RUINED_PORTAL"};
        String target = isNether ? netherTargets[random.nextInt(netherTargets.length)] : overworldTargets[random.nextInt(overworldTargets.length)];
        // Each underscore-separated word gets a capital first letter and a lower-case rest, the
        // same method as formatMatName.
        String friendlyName = Arrays.stream(target.split("_")).map(w -> w.substring(0, 1).toUpperCase() + w.substring(1).toLowerCase()).collect(Collectors.joining(" "));
        return createStructureDoor(friendlyName, target);
    }
    
    /**
     * Builds or repairs an island: the 5x5 square one block below the centre becomes bricks and
     * the centre becomes a spawner. For a centre at (0,64,0) the bricks cover x and z from -2 to 2
     * at y 63. Whatever was there is overwritten, so repeated calls give the same result.
     */
    private void rebuildIslandBlocks(Location center, boolean isNether) {
        Material brickType = isNether ? Material.NETHER_BRICKS : Material.DEEPSLATE_BRICKS;
        // The brick type decides the island's look only; onBlockBreak protects both deepslate and
        // nether bricks.
        for(int i=-2; i<=2; i++) { for(int j=-2; j<=2; j++) { center.clone().add(i, -1, j).getBlock().setType(brickType); } }
        center.getBlock().setType(Material.SPAWNER);
    }

    /**
     * Subcommands are tried in order and each branch returns true when it handles the input;
     * anything unmatched returns false, which makes Bukkit show the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("onespawner")) {
            if (args.length == 0) {
                sender.sendMessage(Component.text("--- OneSpawner Commands ---", NamedTextColor.GOLD));
                sender.sendMessage(Component.text("/onespawner home - Teleport to your void island", NamedTextColor.YELLOW));
                sender.sendMessage(Component.text("/onespawner return - Return safely from a structure door", NamedTextColor.YELLOW));
                sender.sendMessage(Component.text("/onespawner fix - Repair your spawner blocks", NamedTextColor.YELLOW));
                if (sender.hasPermission("onespawner.admin")) {
                    sender.sendMessage(Component.text("/onespawner reload - Reload config", NamedTextColor.AQUA));
                    sender.sendMessage(Component.text("/onespawner reset <player> - Reset player's island", NamedTextColor.AQUA));
                    sender.sendMessage(Component.text("/onespawner fix <player> - Repair player's island", NamedTextColor.AQUA));
                    sender.sendMessage(Component.text("/onespawner fixall - Repair all saved islands", NamedTextColor.AQUA));
                    sender.sendMessage(Component.text("/onespawner givedoor <player> <type> - Give a structure door", NamedTextColor.AQUA));
                    sender.sendMessage(Component.text("/onespawner setwave <player> <wave> - Set max wave (Use 0 for Infinite)", NamedTextColor.AQUA));
                    sender.sendMessage(Component.text("/onespawner info <player> - View player info", NamedTextColor.AQUA));
                    sender.sendMessage(Component.text("/onespawner addloot <wave> <common|uncommon|rare> - Add held item to wave", NamedTextColor.AQUA));
                    sender.sendMessage(Component.text("/onespawner matrix - Open Event Matrix GUI", NamedTextColor.AQUA));
                }
                return true;
            }

            // The pattern "sender instanceof Player p" binds p, so console senders skip
            // player-only subcommands and fall through to the later checks.
            if (args[0].equalsIgnoreCase("home") && sender instanceof Player p) {
                if (p.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) { Location loc = deserializeLoc(p.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING)); if (loc != null) { p.teleport(loc.clone().add(0.5, 1, 0.5)); p.sendMessage(Component.text("Teleported to your Overworld island.", NamedTextColor.GREEN)); } } else { p.sendMessage(Component.text("You don't have an island yet!", NamedTextColor.RED)); } return true;
            }

            // Teleports to the stored return point, clears it and cancels the pending auto-return
            // task, so the timer cannot move the player again later.
            if (args[0].equalsIgnoreCase("return") && sender instanceof Player p) {
                if (!p.getPersistentDataContainer().has(returnLocKey, PersistentDataType.STRING)) { p.sendMessage(Component.text("You have no active return location!", NamedTextColor.RED)); return true; }
                String locStr = p.getPersistentDataContainer().get(returnLocKey, PersistentDataType.STRING); Location returnLoc = deserializeLoc(locStr);
                if (returnLoc != null) { p.teleport(returnLoc); p.getPersistentDataContainer().remove(returnLocKey); if (activeTimeouts.containsKey(p.getUniqueId())) { activeTimeouts.get(p.getUniqueId()).cancel(); activeTimeouts.remove(p.getUniqueId()); } p.sendMessage(Component.text("The door connection shatters as you return safely!", NamedTextColor.LIGHT_PURPLE)); p.playSound(p.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 1f); return true; }
            }

            // Only the single-argument form repairs the sender's own islands; "fix <player>" with
            // two arguments is handled further down for admins.
            if (args.length == 1 && args[0].equalsIgnoreCase("fix") && sender instanceof Player p) {
                boolean fixedAny = false;
                if (p.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) {
                    Location owLoc = deserializeLoc(p.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING));
                    if (owLoc != null) { rebuildIslandBlocks(owLoc, false); fixedAny = true; }
                }
                if (p.getPersistentDataContainer().has(netherHomeKey, PersistentDataType.STRING)) {
                    Location nLoc = deserializeLoc(p.getPersistentDataContainer().get(netherHomeKey, PersistentDataType.STRING));
                    if (nLoc != null) { rebuildIslandBlocks(nLoc, true); fixedAny = true; }
                }
                if (fixedAny) p.sendMessage(Component.text("Your island blocks have been repaired!", NamedTextColor.GREEN));
                else p.sendMessage(Component.text("You don't have an active island to fix.", NamedTextColor.RED));
                return true;
            }

            // Every branch below needs onespawner.admin; without it, unmatched input ends in the
            // false return.
            if (sender.hasPermission("onespawner.admin")) {
                if (args.length == 1 && args[0].equalsIgnoreCase("matrix") && sender instanceof Player) { openEventMatrix((Player) sender); return true; }

                // Stores a single copy of the held item under the absolute wave number, so wave 60
                // has its own custom loot separate from wave 10 though both use profile 10.
                if (args.length == 3 && args[0].equalsIgnoreCase("addloot") && sender instanceof Player p) {
                    int wave; try { wave = Integer.parseInt(args[1]); } catch (NumberFormatException e) { p.sendMessage(Component.text("Invalid wave number!", NamedTextColor.RED)); return true; }
                    String rarity = args[2].toLowerCase(); if (!Arrays.asList("common", "uncommon", "rare").contains(rarity)) { p.sendMessage(Component.text("Rarity must be common, uncommon, or rare!", NamedTextColor.RED)); return true; }
                    ItemStack hand = p.getInventory().getItemInMainHand(); if (hand == null || hand.getType() == Material.AIR) { p.sendMessage(Component.text("You must hold an item to add!", NamedTextColor.RED)); return true; }
                    ItemStack toAdd = hand.clone(); toAdd.setAmount(1);
                    // putIfAbsent creates the wave map and the rarity list on first use;
                    // getWaveProfile hands out these same lists, so the item appears in the next
                    // GUI and death without a reload.
                    customWaveLoot.putIfAbsent(wave, new HashMap<>());
                    customWaveLoot.get(wave).putIfAbsent(rarity, new ArrayList<>());
                    customWaveLoot.get(wave).get(rarity).add(toAdd); saveCustomLootData();
                    p.sendMessage(Component.text("Added custom item to Wave " + wave + " " + rarity + " drops!", NamedTextColor.GREEN)); return true;
                }

                // Rereads config values and customloot.yml; the core data from spawners.yml is not
                // reloaded here.
                if (args.length == 1 && args[0].equalsIgnoreCase("reload")) { loadConfigValues(); initCustomLootData(); sender.sendMessage(Component.text("OneSpawner config reloaded successfully!", NamedTextColor.GREEN)); return true; }
                
                // Clears both home keys and the target's inventory, then builds a new island in
                // the next grid slot; the old cores keep their entries in the caches and
                // spawners.yml with the same owner.
                if (args.length == 2 && args[0].equalsIgnoreCase("reset")) { Player target = Bukkit.getPlayer(args[1]); if (target != null) { target.getPersistentDataContainer().remove(homeKey); target.getPersistentDataContainer().remove(netherHomeKey); target.getInventory().clear(); generateIsland(target); sender.sendMessage(Component.text("Reset island for " + target.getName(), NamedTextColor.GREEN)); } else sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true; }
                
                if (args.length == 2 && args[0].equalsIgnoreCase("fix")) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if (target != null) {
                        boolean fixedAny = false;
                        if (target.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) { Location owLoc = deserializeLoc(target.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING)); if (owLoc != null) { rebuildIslandBlocks(owLoc, false); fixedAny = true; } }
                        if (target.getPersistentDataContainer().has(netherHomeKey, PersistentDataType.STRING)) { Location nLoc = deserializeLoc(target.getPersistentDataContainer().get(netherHomeKey, PersistentDataType.STRING)); if (nLoc != null) { rebuildIslandBlocks(nLoc, true); fixedAny = true; } }
                        if (fixedAny) sender.sendMessage(Component.text("Fixed island blocks for " + target.getName(), NamedTextColor.GREEN));
                        else sender.sendMessage(Component.text(target.getName() + " doesn't have an island to fix.", NamedTextColor.RED));
                    } else sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true;
                }

                // Rebuilds every cached core whose world is loaded, choosing nether bricks for
                // nether-environment worlds, and counts only those rebuilt.
                if (args.length == 1 && args[0].equalsIgnoreCase("fixall")) { int count = 0; for (Location loc : maxSpawnerWaves.keySet()) { if (loc.getWorld() != null) { boolean isNether = loc.getWorld().getEnvironment() == World.Environment.NETHER; rebuildIslandBlocks(loc, isNether); count++; } } sender.sendMessage(Component.text("Successfully fixed " + count + " spawner islands!", NamedTextColor.GREEN)); return true; }
                // An offline or unknown player gets nothing and no message is sent; the type is
                // not checked here.
                if (args.length == 3 && args[0].equalsIgnoreCase("givedoor")) { Player target = Bukkit.getPlayer(args[1]); String type = args[2].toUpperCase(); if (target != null) { target.getInventory().addItem(createStructureDoor(type, type)); sender.sendMessage(Component.text("Gave " + type + " door to " + target.getName(), NamedTextColor.GREEN)); } return true; }
                
                // A wave that is not a number is rejected before the player lookup, and the values
                // are applied to both the overworld and the nether core when they exist.
                if (args.length == 3 && args[0].equalsIgnoreCase("setwave")) {
                    Player target = Bukkit.getPlayer(args[1]); int wave; try { wave = Integer.parseInt(args[2]); } catch (NumberFormatException e) { sender.sendMessage(Component.text("Invalid wave number!", NamedTextColor.RED)); return true; }
                    // Zero or below means infinite: max becomes Integer.MAX_VALUE - 1 (2147483646)
                    // and selected 1, so the +1 unlock in onMobDeath still fits in an int. A
                    // positive value such as 25 sets both max and selected to 25.
                    boolean isInfinite = wave <= 0; final int finalMaxWave = isInfinite ? Integer.MAX_VALUE - 1 : wave; final int finalSelectedWave = isInfinite ? 1 : wave; 

                    if (target != null) {
                        if (target.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) { Location owLoc = deserializeLoc(target.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING)); if (owLoc != null) saveSpawnerData(owLoc, target.getUniqueId(), finalMaxWave, finalSelectedWave); }
                        if (target.getPersistentDataContainer().has(netherHomeKey, PersistentDataType.STRING)) { Location nLoc = deserializeLoc(target.getPersistentDataContainer().get(netherHomeKey, PersistentDataType.STRING)); if (nLoc != null) saveSpawnerData(nLoc, target.getUniqueId(), finalMaxWave, finalSelectedWave); }
                        
                        if (isInfinite) sender.sendMessage(Component.text("Unlocked INFINITE waves for " + target.getName(), NamedTextColor.GREEN));
                        else sender.sendMessage(Component.text("Set max wave to " + wave + " for " + target.getName(), NamedTextColor.GREEN)); 
                    } else sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true;
                }

                // Shows the cached max wave, 1 when the core is not cached, and prints INFINITE
                // for the value setwave 0 stores.
                if (args.length == 2 && args[0].equalsIgnoreCase("info")) { Player target = Bukkit.getPlayer(args[1]); if (target != null) { sender.sendMessage(Component.text("--- Info for " + target.getName() + " ---", NamedTextColor.GOLD)); if (target.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) { String locStr = target.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING); Location loc = deserializeLoc(locStr); int max = loc != null ? maxSpawnerWaves.getOrDefault(loc, 1) : 1; String maxDisplay = max >= Integer.MAX_VALUE - 1 ? "INFINITE" : String.valueOf(max); sender.sendMessage(Component.text("Overworld Island: " + locStr.replace(",", " "), NamedTextColor.GREEN)); sender.sendMessage(Component.text(" ► Max Wave: " + maxDisplay, NamedTextColor.YELLOW)); } else { sender.sendMessage(Component.text("Overworld Island: None", NamedTextColor.RED)); } if (target.getPersistentDataContainer().has(netherHomeKey, PersistentDataType.STRING)) { String nLocStr = target.getPersistentDataContainer().get(netherHomeKey, PersistentDataType.STRING); Location nLoc = deserializeLoc(nLocStr); int nMax = nLoc != null ? maxSpawnerWaves.getOrDefault(nLoc, 1) : 1; String nMaxDisplay = nMax >= Integer.MAX_VALUE - 1 ? "INFINITE" : String.valueOf(nMax); sender.sendMessage(Component.text("Nether Island: " + nLocStr.replace(",", " "), NamedTextColor.GREEN)); sender.sendMessage(Component.text(" ► Nether Max Wave: " + nMaxDisplay, NamedTextColor.YELLOW)); } else { sender.sendMessage(Component.text("Nether Island: None", NamedTextColor.RED)); } } else sender.sendMessage(Component.text("Player not found or is currently offline.", NamedTextColor.RED)); return true; }
            }
        }
        return false;
    }

    /**
     * Suggestions depend on the argument position and permission; an empty list means no
     * suggestions at all, not the default player-name list that a null return would give, so
     * player-name arguments get none.
     */
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>(); List<String> commands = new ArrayList<>();
        // copyPartialMatches keeps only entries that start with the typed text, ignoring case;
        // addloot suggests sample waves and the three rarities, and givedoor lists the eight types
        // getStructureFromString knows.
        if (args.length == 1) { commands.addAll(Arrays.asList("home", "return", "fix")); if (sender.hasPermission("onespawner.admin")) commands.addAll(Arrays.asList("reload", "reset", "fixall", "givedoor", "setwave", "info", "addloot", "matrix")); StringUtil.copyPartialMatches(args[0], commands, completions); } 
        else if (sender.hasPermission("onespawner.admin")) { if (args[0].equalsIgnoreCase("addloot")) { if (args.length == 2) { commands.addAll(Arrays.asList("10", "20", "50", "100")); StringUtil.copyPartialMatches(args[1], commands, completions); } else if (args.length == 3) { commands.addAll(Arrays.asList("common", "uncommon", "rare")); StringUtil.copyPartialMatches(args[2], commands, completions); } } else if (args[0].equalsIgnoreCase("givedoor") && args.length == 3) { commands.addAll(Arrays.asList("VILLAGE", "RUINED_PORTAL", "PILLAGER_OUTPOST", "OCEAN_MONUMENT", "ANCIENT_CITY", "TRIAL_CHAMBERS", "FORTRESS", "BASTION")); StringUtil.copyPartialMatches(args[2], commands, completions); } }
        // Sorted alphabetically so the listed suggestions appear in a stable order.
        Collections.sort(completions); return completions;
    }

    // --- ISLAND GENERATION ---
    private void generateIsland(Player p) {
        // Falls back to the player's current world when the void world is missing, so the island
        // is built wherever the player is.
        World voidWorld = Bukkit.getWorld("onespawner_void");
        if (voidWorld == null) voidWorld = p.getWorld();
        // Grid of 100 columns: with spacing 10000, count 0 is (0,64,0), count 1 is (10000,64,0),
        // count 100 is (0,64,10000) and count 257 is (570000,64,20000).
        int x = (totalIslandsGenerated % 100) * islandSpacing;
        int z = (totalIslandsGenerated / 100) * islandSpacing;
        Location loc = new Location(voidWorld, x, 64, z);
        // The core starts at max and selected wave 1; saveSpawnerData both writes the file and
        // fills the caches the click handlers read.
        rebuildIslandBlocks(loc, false);
        saveSpawnerData(loc, p.getUniqueId(), 1, 1);
        activeWaveMobs.put(loc, 0);
        // The marker stand sits at the centre of the spawner block, hidden, with no gravity,
        // glowing and invulnerable; it is not tracked anywhere else.
        ArmorStand stand = (ArmorStand) voidWorld.spawnEntity(loc.clone().add(0.5, 0, 0.5), EntityType.ARMOR_STAND);
        stand.setVisible(false); stand.setMarker(true); stand.setGravity(false); stand.setSmall(true); stand.setGlowing(true); stand.setInvulnerable(true);
        // The home is stored before the teleport; every later join, respawn, fix and setwave finds
        // the core through this string.
        p.getPersistentDataContainer().set(homeKey, PersistentDataType.STRING, serializeLoc(loc));
        p.teleport(loc.clone().add(0.5, 1, 0.5));
        // Only freshly generated islands hand out the shiv, so a reset also gives a new one after
        // its inventory wipe.
        p.getInventory().addItem(getCoreShiv());
        p.sendMessage(Component.text("Welcome to the Void! Punch the Core to begin Wave 1.", NamedTextColor.GREEN));
        // Incremented after use, so the next island takes the following grid slot.
        totalIslandsGenerated++;
    }

    /**
     * An unbreakable wooden sword named The Core Shiv and tagged with shivKey set to 1.
     */
    private ItemStack getCoreShiv() {
        ItemStack shiv = new ItemStack(Material.WOODEN_SWORD);
        ItemMeta meta = shiv.getItemMeta();
        if (meta != null) { meta.displayName(Component.text("The Core Shiv", NamedTextColor.DARK_PURPLE)); meta.setUnbreakable(true); meta.getPersistentDataContainer().set(shivKey, PersistentDataType.BYTE, (byte) 1); shiv.setItemMeta(meta); }
        return shiv;
    }

    // --- DYNAMIC WAVE ENGINE ---
    private List<Material> getMats(Material... materials) { return Arrays.asList(materials); }
    /**
     * Scans the whole Material enum by name suffix on each call, skipping legacy names and
     * non-items. Suffixes match loosely: "_TERRACOTTA" also catches WHITE_GLAZED_TERRACOTTA, while
     * "_CONCRETE" does not catch WHITE_CONCRETE_POWDER.
     */
    private List<Material> getGroup(String suffix) { return Arrays.stream(Material.values()).filter(m -> m.name().endsWith(suffix) && !m.name().contains("LEGACY") && m.isItem()).collect(Collectors.toList()); }
    /**
     * Flattens the given lists into a new list, keeping their order, so a pool can mix a suffix
     * group with named items.
     */
    @SafeVarargs private final List<Material> combine(List<Material>... lists) { return Stream.of(lists).flatMap(Collection::stream).collect(Collectors.toList()); }

    /**
     * One wave's mob and loot: three material pools, plus custom item lists that getWaveProfile
     * fills from customWaveLoot. The GUI shows a boss-reward line when specialItemDrop is set.
     */
    public static class WaveProfile {
        public EntityType mob;
        public List<Material> common, uncommon, rare;
        public ItemStack specialItemDrop;
        
        public List<ItemStack> extraCommon = new ArrayList<>();
        public List<ItemStack> extraUncommon = new ArrayList<>();
        public List<ItemStack> extraRare = new ArrayList<>();

        public WaveProfile(EntityType mob, List<Material> common, List<Material> uncommon, List<Material> rare) { this.mob = mob; this.common = common; this.uncommon = uncommon; this.rare = rare; this.specialItemDrop = null; }
        public WaveProfile(EntityType mob, List<Material> common, List<Material> uncommon, List<Material> rare, ItemStack specialItemDrop) { this.mob = mob; this.common = common; this.uncommon = uncommon; this.rare = rare; this.specialItemDrop = specialItemDrop; }
    }

    /**
     * Builds a fresh profile on every call, from each GUI slot and each wave-mob death, so the
     * pools are never shared between calls.
     */
    private WaveProfile getWaveProfile(int absoluteWave, boolean isNether) {
        // Waves loop every 50: wave 50 maps to 50, 51 to 1, 100 to 50 and 137 to 37.
        int profileWave = (absoluteWave % 50 == 0) ? 50 : absoluteWave % 50;
        WaveProfile profile = isNether ? getNetherProfile(profileWave) : getOverworldProfile(profileWave);

        // Custom loot uses the absolute wave, while materials use the looped profile; the lists
        // are assigned as held in customWaveLoot, not copied.
        if (customWaveLoot.containsKey(absoluteWave)) {
            profile.extraCommon = customWaveLoot.get(absoluteWave).getOrDefault("common", new ArrayList<>());
            profile.extraUncommon = customWaveLoot.get(absoluteWave).getOrDefault("uncommon", new ArrayList<>());
            profile.extraRare = customWaveLoot.get(absoluteWave).getOrDefault("rare", new ArrayList<>());
        }
        return profile;
    }

    /**
     * Table of the 50 overworld profiles: each case gives the mob, then the common, uncommon and
     * rare material pools. Waves whose profile number is a multiple of 10 become boss waves in
     * onSpawnerInteract.
     */
    private WaveProfile getOverworldProfile(int wave) {
        switch (wave) {
            // Wave 1 spawns one zombie, since the wave size is 1 + (int)(1 * 0.4) = 1.
            case 1: return new WaveProfile(EntityType.ZOMBIE, getMats(Material.DIRT, Material.OAK_LOG, Material.OAK_LEAVES), getMats(Material.STICK, Material.APPLE, Material.FLINT), getMats(Material.OAK_SAPLING, Material.PIG_SPAWN_EGG, Material.CHICKEN_SPAWN_EGG));
            case 2: return new WaveProfile(EntityType.ZOMBIE, getMats(Material.COBBLESTONE, Material.BIRCH_LOG), getMats(Material.COAL, Material.RAW_COPPER), getMats(Material.BIRCH_SAPLING, Material.COW_SPAWN_EGG, Material.SHEEP_SPAWN_EGG));
            case 3: return new WaveProfile(EntityType.ZOMBIE, getMats(Material.GRANITE, Material.SPRUCE_LOG), getMats(Material.WHEAT_SEEDS, Material.PUMPKIN_SEEDS), getMats(Material.SPRUCE_SAPLING, Material.COCOA_BEANS, Material.WOLF_SPAWN_EGG, Material.FOX_SPAWN_EGG));
            case 4: return new WaveProfile(EntityType.SKELETON, getMats(Material.DIORITE, Material.JUNGLE_LOG), getMats(Material.MELON_SEEDS, Material.BEETROOT_SEEDS), getMats(Material.JUNGLE_SAPLING, Material.SWEET_BERRIES, Material.OCELOT_SPAWN_EGG, Material.PARROT_SPAWN_EGG));
            case 5: return new WaveProfile(EntityType.SKELETON, getMats(Material.ANDESITE, Material.ACACIA_LOG), getMats(Material.BONE_MEAL, Material.STRING), getMats(Material.ACACIA_SAPLING, Material.BAMBOO, Material.HORSE_SPAWN_EGG, Material.DONKEY_SPAWN_EGG));
            case 6: return new WaveProfile(EntityType.SKELETON, getMats(Material.SAND, Material.DARK_OAK_LOG), getMats(Material.SPIDER_EYE, Material.FEATHER), getMats(Material.DARK_OAK_SAPLING, Material.LEATHER, Material.RABBIT_SPAWN_EGG, Material.CAT_SPAWN_EGG));
            case 7: return new WaveProfile(EntityType.SPIDER, getMats(Material.GRAVEL, Material.MUD), getMats(Material.CLAY_BALL, Material.SUGAR_CANE), getMats(Material.MANGROVE_PROPAGULE, Material.FROG_SPAWN_EGG));
            case 8: return new WaveProfile(EntityType.SPIDER, getMats(Material.TUFF, Material.MOSS_BLOCK), getMats(Material.GLOW_BERRIES, Material.SPORE_BLOSSOM), getMats(Material.CHERRY_SAPLING, Material.PINK_PETALS, Material.BEE_SPAWN_EGG, Material.PANDA_SPAWN_EGG));
            case 9: return new WaveProfile(EntityType.SLIME, getMats(Material.SLIME_BALL, Material.LILY_PAD), getMats(Material.KELP, Material.SEA_PICKLE), getMats(Material.WATER_BUCKET, Material.SLIME_SPAWN_EGG, Material.POLAR_BEAR_SPAWN_EGG, Material.LLAMA_SPAWN_EGG));

            // Profile 10 is the first boss wave: 1 + (int)(10 * 0.4) = 5 zombies with iron gear
            // and 30 + 10 * 10 = 130 health each.
            case 10: return new WaveProfile(EntityType.ZOMBIE, getMats(Material.DIRT, Material.COBBLESTONE, Material.OAK_LOG), getMats(Material.IRON_INGOT, Material.REDSTONE), getMats(Material.LAVA_BUCKET, Material.SPAWNER, Material.VILLAGER_SPAWN_EGG, Material.WANDERING_TRADER_SPAWN_EGG));
            case 11: return new WaveProfile(EntityType.CAVE_SPIDER, getMats(Material.DEEPSLATE, Material.COBBLED_DEEPSLATE), getMats(Material.RAW_IRON, Material.LAPIS_LAZULI, Material.BAT_SPAWN_EGG), getMats(Material.IRON_BLOCK));
            case 12: return new WaveProfile(EntityType.CAVE_SPIDER, getMats(Material.CALCITE, Material.SMOOTH_BASALT), getMats(Material.AMETHYST_SHARD, Material.COPPER_INGOT), getMats(Material.AMETHYST_CLUSTER, Material.AXOLOTL_SPAWN_EGG, Material.GLOW_SQUID_SPAWN_EGG));
            case 13: return new WaveProfile(EntityType.ZOMBIE, getMats(Material.DRIPSTONE_BLOCK, Material.POINTED_DRIPSTONE), getMats(Material.GOLD_NUGGET, Material.IRON_NUGGET), getMats(Material.RAW_GOLD, Material.MULE_SPAWN_EGG));
            case 14: return new WaveProfile(EntityType.SKELETON, getMats(Material.SMOOTH_STONE, Material.STONE_BRICKS), getMats(Material.REDSTONE_TORCH, Material.REPEATER), getMats(Material.PISTON, Material.STICKY_PISTON, Material.TRADER_LLAMA_SPAWN_EGG));

            case 15: return new WaveProfile(EntityType.CREEPER, getMats(Material.GUNPOWDER, Material.SANDSTONE), getMats(Material.DISPENSER, Material.DROPPER), getMats(Material.TNT, Material.OBSERVER));
            case 16: return new WaveProfile(EntityType.CREEPER, getMats(Material.RED_SANDSTONE, Material.CHISELED_SANDSTONE), getMats(Material.RAIL, Material.POWERED_RAIL), getMats(Material.MINECART, Material.HOPPER));
            case 17: return new WaveProfile(EntityType.SILVERFISH, getMats(Material.INFESTED_STONE, Material.IRON_BARS), getMats(Material.CHAIN, Material.LANTERN), getMats(Material.BELL, Material.ANVIL));
            // getGroup("_GLAZED_TERRACOTTA") makes every glazed terracotta colour a rare drop of
            // this wave.
            case 18: return new WaveProfile(EntityType.SILVERFISH, getMats(Material.TERRACOTTA, Material.RED_TERRACOTTA), getMats(Material.ORANGE_TERRACOTTA, Material.YELLOW_TERRACOTTA), getGroup("_GLAZED_TERRACOTTA"));

            case 19: return new WaveProfile(EntityType.WITCH, getMats(Material.GLASS, Material.WHITE_STAINED_GLASS), getMats(Material.GLASS_BOTTLE, Material.SPIDER_EYE), getMats(Material.BREWING_STAND, Material.GLOWSTONE_DUST));
            case 20: return new WaveProfile(EntityType.ZOMBIE, getMats(Material.DEEPSLATE, Material.STONE), getMats(Material.GOLD_INGOT, Material.DIAMOND), getMats(Material.ENCHANTING_TABLE, Material.CREEPER_SPAWN_EGG));
            case 21: return new WaveProfile(EntityType.DROWNED, getMats(Material.PRISMARINE, Material.PRISMARINE_BRICKS), getMats(Material.PRISMARINE_CRYSTALS, Material.INK_SAC), getMats(Material.SPONGE, Material.WET_SPONGE, Material.SQUID_SPAWN_EGG));
            case 22: return new WaveProfile(EntityType.DROWNED, getMats(Material.DARK_PRISMARINE, Material.SEA_LANTERN), getMats(Material.PRISMARINE_SHARD, Material.GLOW_INK_SAC), getMats(Material.TRIDENT, Material.NAUTILUS_SHELL, Material.DOLPHIN_SPAWN_EGG));
            // Rare pool of every dead coral block, by name suffix, plus two spawn eggs.
            case 23: return new WaveProfile(EntityType.DROWNED, getMats(Material.TUBE_CORAL_BLOCK, Material.BRAIN_CORAL_BLOCK), getMats(Material.FIRE_CORAL_BLOCK, Material.HORN_CORAL_BLOCK), combine(getGroup("DEAD_CORAL_BLOCK"), getMats(Material.TROPICAL_FISH_SPAWN_EGG, Material.PUFFERFISH_SPAWN_EGG)));
            case 24: return new WaveProfile(EntityType.DROWNED, getMats(Material.CYAN_DYE, Material.LIGHT_BLUE_DYE), getGroup("_CONCRETE_POWDER"), combine(getGroup("_CONCRETE"), getMats(Material.COD_SPAWN_EGG, Material.SALMON_SPAWN_EGG)));

            case 25: return new WaveProfile(EntityType.GUARDIAN, getMats(Material.RED_DYE, Material.PINK_DYE), getGroup("_STAINED_GLASS"), combine(getGroup("_STAINED_GLASS_PANE"), getMats(Material.TURTLE_SPAWN_EGG)));
            case 26: return new WaveProfile(EntityType.GUARDIAN, getMats(Material.YELLOW_DYE, Material.ORANGE_DYE), getGroup("_WOOL"), getGroup("_CARPET"));
            case 27: return new WaveProfile(EntityType.GUARDIAN, getMats(Material.GREEN_DYE, Material.LIME_DYE), getGroup("_BED"), getGroup("_BANNER"));

            case 28: return new WaveProfile(EntityType.BOGGED, getMats(Material.MUD_BRICKS, Material.PACKED_MUD), getMats(Material.POISONOUS_POTATO, Material.BONE), getMats(Material.TURTLE_EGG, Material.TURTLE_SCUTE));
            case 29: return new WaveProfile(EntityType.BOGGED, getMats(Material.SNOW_BLOCK, Material.ICE), getMats(Material.PACKED_ICE, Material.BLUE_ICE), getMats(Material.HEART_OF_THE_SEA));
            // Profile 30 boss drowned get Diamond gear and Resistance III, since profileWave >= 30
            // raises the amplifier to 2.
            case 30: return new WaveProfile(EntityType.DROWNED, getMats(Material.PRISMARINE, Material.MUD), getMats(Material.EMERALD, Material.NAME_TAG), getMats(Material.SADDLE, Material.GUARDIAN_SPAWN_EGG));

            // getGroup("_TERRACOTTA") here includes plain, coloured and glazed terracotta.
            case 31: return new WaveProfile(EntityType.HUSK, getGroup("_TERRACOTTA"), getMats(Material.DEAD_BUSH, Material.CACTUS), getMats(Material.CAMEL_SPAWN_EGG, Material.ARMADILLO_SPAWN_EGG));
            case 32: return new WaveProfile(EntityType.HUSK, getGroup("SMOOTH_RED_SANDSTONE"), getGroup("CUT_SANDSTONE"), getMats(Material.SNIFFER_EGG, Material.PITCHER_POD, Material.SNIFFER_SPAWN_EGG));
            case 33: return new WaveProfile(EntityType.HUSK, getMats(Material.COPPER_BLOCK, Material.EXPOSED_COPPER), getMats(Material.WEATHERED_COPPER, Material.OXIDIZED_COPPER), getMats(Material.LIGHTNING_ROD, Material.WAXED_COPPER_BLOCK, Material.GOAT_SPAWN_EGG));

            case 34: return new WaveProfile(EntityType.STRAY, getMats(Material.QUARTZ_BLOCK, Material.SMOOTH_QUARTZ), getMats(Material.QUARTZ_BRICKS, Material.QUARTZ_PILLAR), getMats(Material.CHISELED_QUARTZ_BLOCK));
            case 35: return new WaveProfile(EntityType.STRAY, getMats(Material.PURPUR_BLOCK, Material.PURPUR_PILLAR), getMats(Material.END_STONE, Material.END_STONE_BRICKS), getMats(Material.CHORUS_FRUIT, Material.CHORUS_FLOWER));
            case 36: return new WaveProfile(EntityType.STRAY, getMats(Material.REDSTONE_LAMP, Material.TARGET), getMats(Material.DAYLIGHT_DETECTOR, Material.COMPARATOR), getMats(Material.SCULK_SENSOR));

            case 37: return new WaveProfile(EntityType.PHANTOM, getMats(Material.PHANTOM_MEMBRANE, Material.STRING), getMats(Material.BOOK, Material.PAPER), getMats(Material.BOOKSHELF, Material.CHISELED_BOOKSHELF));
            case 38: return new WaveProfile(EntityType.PHANTOM, getMats(Material.NOTE_BLOCK, Material.JUKEBOX), getMats(Material.MUSIC_DISC_CAT, Material.MUSIC_DISC_13), getMats(Material.MUSIC_DISC_PIGSTEP, Material.MUSIC_DISC_5));
            case 39: return new WaveProfile(EntityType.PHANTOM, getMats(Material.IRON_TRAPDOOR, Material.IRON_DOOR), getMats(Material.HEAVY_WEIGHTED_PRESSURE_PLATE), getMats(Material.ENDER_PEARL));

            case 40: return new WaveProfile(EntityType.HUSK, getMats(Material.SANDSTONE, Material.COPPER_BLOCK), getMats(Material.DIAMOND_BLOCK, Material.EMERALD_BLOCK), getMats(Material.TOTEM_OF_UNDYING));
            case 41: return new WaveProfile(EntityType.VINDICATOR, getMats(Material.SCULK, Material.SCULK_VEIN), getMats(Material.SCULK_CATALYST, Material.SCULK_SHRIEKER), getMats(Material.ECHO_SHARD, Material.DISC_FRAGMENT_5, Material.ALLAY_SPAWN_EGG));
            case 42: return new WaveProfile(EntityType.VINDICATOR, getMats(Material.WHITE_BANNER, Material.CROSSBOW), getMats(Material.ARROW, Material.EMERALD), getMats(Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE));

            case 43: return new WaveProfile(EntityType.EVOKER, getMats(Material.WRITABLE_BOOK, Material.MAP), getMats(Material.COMPASS, Material.CLOCK), getMats(Material.RECOVERY_COMPASS));
            // Both pools are enchanted books; onMobDeath gives each dropped book one random stored
            // enchantment.
            case 44: return new WaveProfile(EntityType.EVOKER, getMats(Material.EXPERIENCE_BOTTLE, Material.LAPIS_BLOCK), getMats(Material.ENCHANTED_BOOK), getMats(Material.ENCHANTED_BOOK));

            case 45: return new WaveProfile(EntityType.ENDERMAN, getMats(Material.ENDER_PEARL, Material.END_STONE), getMats(Material.OBSIDIAN, Material.CRYING_OBSIDIAN), getMats(Material.ENDER_CHEST));
            case 46: return new WaveProfile(EntityType.ENDERMAN, getMats(Material.CHORUS_PLANT, Material.END_ROD), getMats(Material.SHULKER_SHELL, Material.POPPED_CHORUS_FRUIT), getMats(Material.ELYTRA));
            case 47: return new WaveProfile(EntityType.ENDERMAN, getMats(Material.MAGMA_BLOCK, Material.SOUL_SAND), getMats(Material.GHAST_TEAR, Material.FERMENTED_SPIDER_EYE), getMats(Material.DRAGON_BREATH));
            
            case 48: return new WaveProfile(EntityType.ENDERMITE, getMats(Material.NETHERITE_SCRAP, Material.GOLD_INGOT), getMats(Material.DIAMOND, Material.EMERALD), getMats(Material.ANCIENT_DEBRIS));
            case 49: return new WaveProfile(EntityType.ENDERMITE, getMats(Material.GOLDEN_APPLE, Material.GLISTERING_MELON_SLICE), getMats(Material.GOLDEN_CARROT, Material.POTION), getMats(Material.ENCHANTED_GOLDEN_APPLE, Material.MOOSHROOM_SPAWN_EGG));
            // Profile 50: 21 vindicators with netherite gear and 530 health each in tier 0.
            case 50: return new WaveProfile(EntityType.VINDICATOR, getMats(Material.NETHERITE_INGOT), getMats(Material.END_PORTAL_FRAME), getMats(Material.DRAGON_EGG, Material.SPAWNER));
            // Reached only for numbers outside 1..50; getWaveProfile sends every positive wave
            // into that range, while a negative one such as -3 stays -3 under Java's % and lands
            // here.
            default: return getOverworldProfile(1);
        }
    }

    /**
     * Nether counterpart of getOverworldProfile with the same layout, used when the core's world
     * has the nether environment.
     */
    private WaveProfile getNetherProfile(int wave) {
        switch (wave) {
            case 1: return new WaveProfile(EntityType.ZOMBIFIED_PIGLIN, getMats(Material.NETHERRACK, Material.NETHER_QUARTZ_ORE), getMats(Material.GOLD_NUGGET, Material.ROTTEN_FLESH), getMats(Material.CRIMSON_NYLIUM));
            case 2: return new WaveProfile(EntityType.ZOMBIFIED_PIGLIN, getMats(Material.CRIMSON_STEM, Material.CRIMSON_PLANKS), getMats(Material.WEEPING_VINES, Material.CRIMSON_ROOTS), getMats(Material.CRIMSON_FUNGUS));
            case 3: return new WaveProfile(EntityType.PIGLIN, getMats(Material.CRIMSON_STAIRS, Material.CRIMSON_SLAB), getMats(Material.CRIMSON_DOOR, Material.CRIMSON_TRAPDOOR), getMats(Material.CROSSBOW, Material.GOLDEN_SWORD));
            case 4: return new WaveProfile(EntityType.PIGLIN, getMats(Material.NETHER_GOLD_ORE, Material.RAW_GOLD), getMats(Material.GOLD_INGOT, Material.ARROW), getMats(Material.GOLDEN_APPLE));
            case 5: return new WaveProfile(EntityType.ZOMBIFIED_PIGLIN, getMats(Material.MAGMA_BLOCK, Material.GRAVEL), getMats(Material.MAGMA_CREAM, Material.SLIME_BALL), getMats(Material.MAGMA_CUBE_SPAWN_EGG));
            case 6: return new WaveProfile(EntityType.PIGLIN, getMats(Material.GLOWSTONE, Material.GLOWSTONE_DUST), getMats(Material.REDSTONE, Material.GUNPOWDER), getMats(Material.POTION));
            case 7: return new WaveProfile(EntityType.ZOMBIFIED_PIGLIN, getMats(Material.RED_MUSHROOM, Material.BROWN_MUSHROOM), getMats(Material.MYCELIUM, Material.PODZOL), getMats(Material.MOOSHROOM_SPAWN_EGG));
            case 8: return new WaveProfile(EntityType.PIGLIN, getMats(Material.SOUL_SAND, Material.SOUL_TORCH), getMats(Material.SOUL_CAMPFIRE, Material.SOUL_LANTERN), getMats(Material.GHAST_TEAR));
            case 9: return new WaveProfile(EntityType.PIGLIN, getMats(Material.OBSIDIAN, Material.CRYING_OBSIDIAN), getMats(Material.GOLDEN_CARROT, Material.GLISTERING_MELON_SLICE), getMats(Material.RESPAWN_ANCHOR));

            case 10: return new WaveProfile(EntityType.ZOMBIFIED_PIGLIN, getMats(Material.NETHERRACK, Material.CRIMSON_STEM), getMats(Material.GOLD_BLOCK, Material.PIGLIN_BANNER_PATTERN), getMats(Material.GOLDEN_CHESTPLATE, Material.GOLDEN_HELMET));
            case 11: return new WaveProfile(EntityType.ENDERMAN, getMats(Material.WARPED_STEM, Material.WARPED_PLANKS), getMats(Material.TWISTING_VINES, Material.WARPED_ROOTS), getMats(Material.WARPED_NYLIUM));
            case 12: return new WaveProfile(EntityType.HOGLIN, getMats(Material.WARPED_STAIRS, Material.WARPED_SLAB), getMats(Material.WARPED_DOOR, Material.WARPED_TRAPDOOR), getMats(Material.WARPED_FUNGUS));
            case 13: return new WaveProfile(EntityType.ENDERMAN, getMats(Material.SHROOMLIGHT, Material.WARPED_WART_BLOCK), getMats(Material.LEATHER, Material.PORKCHOP), getMats(Material.SADDLE));
            case 14: return new WaveProfile(EntityType.HOGLIN, getMats(Material.ENDER_PEARL, Material.END_STONE), getMats(Material.END_STONE_BRICKS, Material.CHORUS_FRUIT), getMats(Material.ENDER_EYE));
            case 15: return new WaveProfile(EntityType.ENDERMAN, getMats(Material.BASALT, Material.POLISHED_BASALT), getMats(Material.SMOOTH_BASALT, Material.FLINT_AND_STEEL), getMats(Material.MAGMA_CREAM));
            case 16: return new WaveProfile(EntityType.HOGLIN, getMats(Material.BONE_BLOCK, Material.BONE), getMats(Material.BONE_MEAL, Material.SKELETON_SKULL), getMats(Material.SKELETON_HORSE_SPAWN_EGG));
            case 17: return new WaveProfile(EntityType.ENDERMAN, getMats(Material.IRON_NUGGET, Material.IRON_INGOT), getMats(Material.IRON_BLOCK, Material.IRON_PICKAXE), getMats(Material.DIAMOND_PICKAXE));
            case 18: return new WaveProfile(EntityType.HOGLIN, getMats(Material.CHAIN, Material.IRON_BARS), getMats(Material.LANTERN, Material.HEAVY_CORE), getMats(Material.BELL, Material.MACE));
            case 19: return new WaveProfile(EntityType.ENDERMAN, getMats(Material.WARPED_FUNGUS_ON_A_STICK), getMats(Material.CARROT_ON_A_STICK, Material.FISHING_ROD), getMats(Material.NAME_TAG, Material.LEAD));

            case 20: return new WaveProfile(EntityType.HOGLIN, getMats(Material.WARPED_STEM, Material.BASALT), getMats(Material.DIAMOND_BLOCK, Material.ENDER_PEARL), getMats(Material.ENDER_CHEST));
            case 21: return new WaveProfile(EntityType.SKELETON, getMats(Material.SOUL_SOIL, Material.SOUL_SAND), getMats(Material.BONE, Material.ARROW), getMats(Material.SPECTRAL_ARROW));
            case 22: return new WaveProfile(EntityType.MAGMA_CUBE, getMats(Material.BLACK_STAINED_GLASS, Material.GRAY_STAINED_GLASS), getGroup("_STAINED_GLASS_PANE"), getMats(Material.BLACK_WOOL, Material.GRAY_WOOL));
            case 23: return new WaveProfile(EntityType.SKELETON, getMats(Material.RED_STAINED_GLASS, Material.ORANGE_STAINED_GLASS), getGroup("_TERRACOTTA"), getMats(Material.RED_WOOL, Material.ORANGE_WOOL));
            case 24: return new WaveProfile(EntityType.MAGMA_CUBE, getMats(Material.GREEN_STAINED_GLASS, Material.LIME_STAINED_GLASS), getGroup("_CONCRETE"), getMats(Material.GREEN_WOOL, Material.LIME_WOOL));
            case 25: return new WaveProfile(EntityType.SKELETON, getMats(Material.BLUE_STAINED_GLASS, Material.PURPLE_STAINED_GLASS), getGroup("_CARPET"), getMats(Material.BLUE_WOOL, Material.PURPLE_WOOL));
            case 26: return new WaveProfile(EntityType.MAGMA_CUBE, getMats(Material.PINK_STAINED_GLASS, Material.WHITE_STAINED_GLASS), getGroup("_BED"), getMats(Material.PINK_WOOL, Material.WHITE_WOOL));
            case 27: return new WaveProfile(EntityType.SKELETON, getMats(Material.BOW, Material.STRING), getMats(Material.TIPPED_ARROW), getMats(Material.TIPPED_ARROW));

            case 28: return new WaveProfile(EntityType.MAGMA_CUBE, getMats(Material.QUARTZ_BLOCK, Material.QUARTZ_PILLAR), getMats(Material.SMOOTH_QUARTZ, Material.CHISELED_QUARTZ_BLOCK), getMats(Material.QUARTZ_BRICKS));
            case 29: return new WaveProfile(EntityType.SKELETON, getMats(Material.NETHER_BRICK, Material.NETHER_BRICKS), getMats(Material.CHISELED_NETHER_BRICKS), getMats(Material.RED_NETHER_BRICKS));
            case 30: return new WaveProfile(EntityType.MAGMA_CUBE, getMats(Material.SOUL_SAND, Material.QUARTZ_BLOCK), getMats(Material.EMERALD_BLOCK, Material.MAGMA_CREAM), getMats(Material.TOTEM_OF_UNDYING));
            case 31: return new WaveProfile(EntityType.BLAZE, getMats(Material.NETHER_BRICK_STAIRS, Material.NETHER_BRICK_SLAB), getMats(Material.NETHER_WART, Material.SOUL_SAND), getMats(Material.BREWING_STAND));
            case 32: return new WaveProfile(EntityType.BLAZE, getMats(Material.BLAZE_ROD, Material.BLAZE_POWDER), getMats(Material.GLOWSTONE_DUST, Material.MAGMA_CREAM), getMats(Material.POTION));
            case 33: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.COAL, Material.CHARCOAL), getMats(Material.COAL_BLOCK, Material.TORCH), getMats(Material.CAMPFIRE, Material.SOUL_CAMPFIRE));
            case 34: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.BONE, Material.STONE_SWORD), getMats(Material.WITHER_SKELETON_SKULL), getMats(Material.WITHER_ROSE));
            case 35: return new WaveProfile(EntityType.BLAZE, getMats(Material.GOLD_INGOT, Material.IRON_INGOT), getMats(Material.DIAMOND, Material.EMERALD), getMats(Material.LAPIS_BLOCK));
            case 36: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.GLASS_BOTTLE, Material.EXPERIENCE_BOTTLE), getMats(Material.POTION), getMats(Material.SPLASH_POTION));
            case 37: return new WaveProfile(EntityType.BLAZE, getMats(Material.SPIDER_EYE, Material.FERMENTED_SPIDER_EYE), getMats(Material.PHANTOM_MEMBRANE, Material.RABBIT_FOOT), getMats(Material.DRAGON_BREATH));
            // Waves 38 and 39 drop only enchanted books, each given a random stored enchantment in
            // onMobDeath.
            case 38: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.ENCHANTED_BOOK), getMats(Material.ENCHANTED_BOOK), getMats(Material.ENCHANTED_BOOK));
            case 39: return new WaveProfile(EntityType.BLAZE, getMats(Material.ENCHANTED_BOOK), getMats(Material.ENCHANTED_BOOK), getMats(Material.ENCHANTED_BOOK));

            case 40: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.NETHER_BRICKS, Material.BLAZE_ROD), getMats(Material.ANCIENT_DEBRIS, Material.BLAZE_ROD), getMats(Material.WITHER_SKELETON_SKULL));
            case 41: return new WaveProfile(EntityType.PIGLIN_BRUTE, getMats(Material.BLACKSTONE, Material.POLISHED_BLACKSTONE), getMats(Material.POLISHED_BLACKSTONE_BRICKS), getMats(Material.CHISELED_POLISHED_BLACKSTONE));
            case 42: return new WaveProfile(EntityType.PIGLIN_BRUTE, getMats(Material.GILDED_BLACKSTONE, Material.GOLD_BLOCK), getMats(Material.RAW_GOLD_BLOCK, Material.GOLDEN_APPLE), getMats(Material.ENCHANTED_GOLDEN_APPLE));
            case 43: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.CHAINMAIL_HELMET, Material.CHAINMAIL_CHESTPLATE), getMats(Material.CHAINMAIL_LEGGINGS, Material.CHAINMAIL_BOOTS), getMats(Material.IRON_CHESTPLATE, Material.IRON_HELMET));
            case 44: return new WaveProfile(EntityType.PIGLIN_BRUTE, getMats(Material.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE, Material.RIB_ARMOR_TRIM_SMITHING_TEMPLATE), getMats(Material.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE), getMats(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE));
            case 45: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.DIAMOND_SWORD, Material.DIAMOND_AXE), getMats(Material.DIAMOND_PICKAXE, Material.DIAMOND_SHOVEL), getMats(Material.DIAMOND_CHESTPLATE, Material.DIAMOND_HELMET));
            case 46: return new WaveProfile(EntityType.PIGLIN_BRUTE, getMats(Material.MUSIC_DISC_PIGSTEP), getMats(Material.JUKEBOX, Material.NOTE_BLOCK), getMats(Material.GOAT_HORN));
            case 47: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.LODESTONE, Material.COMPASS), getMats(Material.CLOCK, Material.SPYGLASS), getMats(Material.RECOVERY_COMPASS));
            
            case 48: return new WaveProfile(EntityType.PIGLIN_BRUTE, getMats(Material.ANCIENT_DEBRIS, Material.NETHERITE_SCRAP), getMats(Material.NETHERITE_INGOT), getMats(Material.NETHERITE_BLOCK));
            case 49: return new WaveProfile(EntityType.WITHER_SKELETON, getMats(Material.OBSIDIAN, Material.ENDER_PEARL), getMats(Material.ENDER_CHEST, Material.SHULKER_SHELL), getMats(Material.ELYTRA));
            // Profile 50 in the nether is a boss wave of witches with the full netherite gear and
            // boss health.
            case 50: return new WaveProfile(EntityType.WITCH, getMats(Material.NETHERITE_SCRAP), getMats(Material.NETHER_STAR, Material.ANCIENT_DEBRIS), getMats(Material.END_PORTAL_FRAME));
            default: return getNetherProfile(1);
        }
    }

    /**
     * Turns an enum name into title case by underscore-separated words: "DIAMOND_SWORD" becomes
     * "Diamond Sword".
     */
    private String formatMatName(Material mat) {
        return Arrays.stream(mat.name().split("_")).map(word -> word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase()).collect(Collectors.joining(" "));
    }

    /**
     * A custom display name wins and is flattened to plain text; otherwise the material name is
     * formatted.
     */
    private String formatItemName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
        return formatMatName(item.getType());
    }

    // --- INVENTORY HOLDERS & GUI LOGIC ---
    public static class WaveGUIHolder implements InventoryHolder {
        /**
         * The holder marks an inventory as the wave picker and carries the core and page into
         * onWaveGuiClick; handlers recognise the GUI by instanceof on the holder, not by title.
         */
        private final Location spawnerLoc; private final int page;
        public WaveGUIHolder(Location spawnerLoc, int page) { this.spawnerLoc = spawnerLoc; this.page = page; }
        public Location getSpawnerLoc() { return spawnerLoc; } public int getPage() { return page; }
        /**
         * Returning null is fine here because the holder only marks and carries data; nothing in
         * this code asks it for its inventory.
         */
        public Inventory getInventory() { return null; }
    }

    /**
     * Marker only: the matrix state lives in activeGuiSessions under the viewer's UUID, not in the
     * holder.
     */
    public static class MatrixGUIHolder implements InventoryHolder {
        public Inventory getInventory() { return null; }
    }

    /**
     * Both caches must already hold the core, as the unboxing reads throw otherwise; callers reach
     * this only for cached cores. Waves fill slots 0-44, with the previous and next arrows in
     * slots 45 and 53.
     */
    private void openWaveGUI(Player p, Location spawnerLoc, int page) {
        int maxWave = maxSpawnerWaves.get(spawnerLoc); int selectedWave = selectedSpawnerWaves.get(spawnerLoc);
        boolean isNether = spawnerLoc.getWorld().getEnvironment() == World.Environment.NETHER;
        String currentDim = isNether ? "nether" : "overworld";
        // A new holder per opening carries the page number, so every page is a separate inventory.
        Inventory inv = Bukkit.createInventory(new WaveGUIHolder(spawnerLoc, page), 54, Component.text("Select Farm Wave - Page " + page));
        
        // Page 1 shows waves 1-45 and page 2 waves 46-90; with max 60, page 2 shows 46-60 in slots
        // 0-14 and has no next arrow.
        int slotsPerPage = 45; int startWave = ((page - 1) * slotsPerPage) + 1; int endWave = Math.min(page * slotsPerPage, maxWave);

        for (int i = startWave; i <= endWave; i++) {
            // For wave 137: profile 37 and tier 2, the same derivation the spawner and death
            // handlers use.
            int slot = i - startWave; int profileWave = (i % 50 == 0) ? 50 : i % 50; int tier = (i - 1) / 50; 
            
            EventWaveData eventOverride = null;
            // An event only shows on the exact absolute wave number in this core's dimension.
            if (activeEvents.containsKey(currentDim) && activeEvents.get(currentDim).waveNumber == i) eventOverride = activeEvents.get(currentDim);

            // Matches the count onSpawnerInteract spawns: profile 37 gives 1 + (int)(14.8) = 15
            // mobs, profile 50 gives 21.
            int mobCount = (eventOverride != null) ? eventOverride.amount : 1 + (int)(profileWave * 0.4); 
            WaveProfile profile = getWaveProfile(i, isNether);

            ItemStack item = new ItemStack(i == selectedWave ? Material.ENCHANTED_BOOK : Material.PAPER);
            ItemMeta meta = item.getItemMeta(); meta.displayName(Component.text("Wave " + i, NamedTextColor.GOLD));
            List<Component> lore = new ArrayList<>();
            
            // The mob's name is taken from its spawn egg name, for example
            // ZOMBIFIED_PIGLIN_SPAWN_EGG; when no egg material exists the SPAWNER material is used
            // and " Spawner" is stripped from its name.
            String mobName = profile.mob.name(); Material eggMat = Material.getMaterial(mobName + "_SPAWN_EGG"); if (eggMat == null) eggMat = Material.SPAWNER;

            if (tier > 0) {
                lore.add(Component.text("★ TIER " + tier + " LOOP ★", NamedTextColor.RED)); lore.add(Component.text("Health, Damage & Enchants Boosted!", NamedTextColor.GRAY));
                // Double-drop chance as a whole percent, capped at 100: tier 2 with 0.15 per tier
                // shows 30, and tier 7 would reach 105 and shows 100.
                int displayDouble = (int)Math.min(100, tier * doubleDropPerTier * 100); lore.add(Component.text("Double Drop Chance: " + displayDouble + "%", NamedTextColor.GOLD)); lore.add(Component.text(""));
            }
            if (eventOverride != null) {
                lore.add(Component.text("★ MYSTERY EVENT ACTIVE ★", NamedTextColor.LIGHT_PURPLE));
                lore.add(Component.text("Mob: ???", NamedTextColor.DARK_GRAY, TextDecoration.OBFUSCATED));
                lore.add(Component.text("Amount: " + mobCount, NamedTextColor.GRAY));
            } else {
                lore.add(Component.text("Mob: " + formatMatName(eggMat).replace(" Spawn Egg", "").replace(" Spawner", ""), NamedTextColor.GRAY));
                lore.add(Component.text("Amount: " + mobCount, NamedTextColor.GRAY));
            }

            if (profile.specialItemDrop != null) lore.add(Component.text("Special Boss Reward!", NamedTextColor.LIGHT_PURPLE));

            lore.add(Component.text("")); 
            // Uncommon is truncated to a whole percent while rare stays a double, so the rare line
            // can print with decimals; the cap only applies to what is shown.
            int displayUncommon = (int)Math.min(100, (uncommonChance + tier * uncommonBoostPerTier) * 100); double displayRare = Math.min(100, (rareChance + tier * rareBoostPerTier) * 100);
            
            lore.add(Component.text("Common Drops (100%):", NamedTextColor.WHITE)); 
            // Only the first three materials of each pool are listed, though onMobDeath can drop
            // any of them; custom items are all listed.
            for (int j = 0; j < Math.min(3, profile.common.size()); j++) lore.add(Component.text("- " + formatMatName(profile.common.get(j)), NamedTextColor.GRAY));
            for (ItemStack customCommon : profile.extraCommon) lore.add(Component.text("- Additional Item: " + formatItemName(customCommon), NamedTextColor.GRAY));

            lore.add(Component.text("Uncommon Drops (" + displayUncommon + "%):", NamedTextColor.BLUE)); 
            for (int j = 0; j < Math.min(3, profile.uncommon.size()); j++) lore.add(Component.text("- " + formatMatName(profile.uncommon.get(j)), NamedTextColor.GRAY));
            for (ItemStack customUncommon : profile.extraUncommon) lore.add(Component.text("- Additional Item: " + formatItemName(customUncommon), NamedTextColor.GRAY));

            lore.add(Component.text("Rare Drops (" + displayRare + "%):", NamedTextColor.LIGHT_PURPLE)); 
            for (int j = 0; j < Math.min(3, profile.rare.size()); j++) lore.add(Component.text("- " + formatMatName(profile.rare.get(j)), NamedTextColor.GRAY));
            for (ItemStack customRare : profile.extraRare) lore.add(Component.text("- Additional Item: " + formatItemName(customRare), NamedTextColor.GRAY));

            if (i == selectedWave) { lore.add(Component.text("")); lore.add(Component.text("► Currently Selected", NamedTextColor.GREEN)); } else { lore.add(Component.text("")); lore.add(Component.text("Click to select", NamedTextColor.AQUA)); }
            // waveKey on the item is what onWaveGuiClick reads to know which wave was clicked.
            meta.lore(lore); meta.getPersistentDataContainer().set(waveKey, PersistentDataType.INTEGER, i); item.setItemMeta(meta); inv.setItem(slot, item);
        }

        // Arrows carry their target page in navPageKey; the previous arrow appears from page 2 on.
        if (page > 1) { ItemStack prev = new ItemStack(Material.ARROW); ItemMeta meta = prev.getItemMeta(); meta.displayName(Component.text("◄ Previous Page", NamedTextColor.YELLOW)); meta.getPersistentDataContainer().set(navPageKey, PersistentDataType.INTEGER, page - 1); prev.setItemMeta(meta); inv.setItem(45, prev); }
        // A next arrow is added only while waves remain beyond this page.
        if (maxWave > page * slotsPerPage) { ItemStack next = new ItemStack(Material.ARROW); ItemMeta meta = next.getItemMeta(); meta.displayName(Component.text("Next Page ►", NamedTextColor.YELLOW)); meta.getPersistentDataContainer().set(navPageKey, PersistentDataType.INTEGER, page + 1); next.setItemMeta(meta); inv.setItem(53, next); }
        p.openInventory(inv); p.playSound(p.getLocation(), Sound.BLOCK_CHEST_OPEN, 1f, 1f);
    }

    /**
     * While the wave picker is the top inventory every click is cancelled, the player's own
     * inventory included, so no item moves in or out through shift-clicks.
     */
    @EventHandler
    public void onWaveGuiClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Inventory topInv = e.getView().getTopInventory();
        if (topInv.getHolder() instanceof WaveGUIHolder) {
            // Clicks in the player's own inventory stop here after being cancelled.
            e.setCancelled(true); if (e.getClickedInventory() != topInv) return;
            ItemStack clicked = e.getCurrentItem(); if (clicked == null || !clicked.hasItemMeta()) return;
            Player p = (Player) e.getWhoClicked(); WaveGUIHolder holder = (WaveGUIHolder) topInv.getHolder(); Location spawnerLoc = holder.getSpawnerLoc();

            // A new selection goes only into the cache; spawners.yml keeps the last saved selected
            // wave until saveSpawnerData runs for this core.
            if (clicked.getItemMeta().getPersistentDataContainer().has(waveKey, PersistentDataType.INTEGER)) {
                int clickedWave = clicked.getItemMeta().getPersistentDataContainer().get(waveKey, PersistentDataType.INTEGER);
                selectedSpawnerWaves.put(spawnerLoc, clickedWave);
                p.sendMessage(Component.text("Selected Wave changed to: " + clickedWave, NamedTextColor.AQUA)); p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                // Closing and reopening are scheduled for the next tick rather than done inside
                // the click event itself.
                Bukkit.getScheduler().runTask(this, () -> p.closeInventory());
            } else if (clicked.getItemMeta().getPersistentDataContainer().has(navPageKey, PersistentDataType.INTEGER)) {
                int targetPage = clicked.getItemMeta().getPersistentDataContainer().get(navPageKey, PersistentDataType.INTEGER);
                Bukkit.getScheduler().runTask(this, () -> openWaveGUI(p, spawnerLoc, targetPage));
            }
        }
    }

    /**
     * Drags are checked separately because InventoryDragEvent does not pass through the click
     * handlers.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        Inventory topInv = e.getView().getTopInventory();
        if (topInv.getHolder() instanceof WaveGUIHolder) {
            e.setCancelled(true);
        } else if (topInv.getHolder() instanceof MatrixGUIHolder) {
            // Raw slot numbers below the top inventory size belong to the GUI; one forbidden slot
            // cancels the whole drag, so dragging across slots 13 and 14 is refused.
            for (int slot : e.getRawSlots()) {
                if (slot < topInv.getSize()) {
                    // The pedestal accepts only items whose material name ends in _SPAWN_EGG, the
                    // same rule onMatrixClick applies to clicks.
                    if (slot == 13 && e.getOldCursor().getType().name().endsWith("_SPAWN_EGG")) continue;
                    e.setCancelled(true); break;
                }
            }
        }
    }

    /**
     * Handles every interaction with any spawner block. An uncached spawner is adopted only by the
     * player whose home of that dimension points at it; the owner then either opens the wave GUI
     * (sneak plus right-click) or starts a wave (left-click).
     */
    @EventHandler
    public void onSpawnerInteract(PlayerInteractEvent e) {
        Block b = e.getClickedBlock(); if (b == null || b.getType() != Material.SPAWNER) return;
        Player p = e.getPlayer();
        
        // The adoption compares serialized strings, so the player's stored home must name exactly
        // this block; other spawners return early and keep vanilla behaviour.
        if (!maxSpawnerWaves.containsKey(b.getLocation())) {
            String pData = b.getWorld().getEnvironment() == World.Environment.NETHER ? p.getPersistentDataContainer().get(netherHomeKey, PersistentDataType.STRING) : p.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING);
            if (pData != null && pData.equals(serializeLoc(b.getLocation()))) saveSpawnerData(b.getLocation(), p.getUniqueId(), 1, 1); else return;
        }

        // Anyone but the owner is blocked; the core's location was either already cached or just
        // saved above, so an owner entry exists here.
        if (!spawnerOwners.get(b.getLocation()).equals(p.getUniqueId())) { e.setCancelled(true); p.sendMessage(Component.text("This is not your Core!", NamedTextColor.RED)); return; }

        // Re-stores the player's home for this dimension as this core on each owner interaction.
        if (b.getWorld().getEnvironment() == World.Environment.NETHER) p.getPersistentDataContainer().set(netherHomeKey, PersistentDataType.STRING, serializeLoc(b.getLocation()));
        else p.getPersistentDataContainer().set(homeKey, PersistentDataType.STRING, serializeLoc(b.getLocation()));

        // The GUI opens on the page holding the selected wave: selected 45 opens page 1 and 46
        // page 2.
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && p.isSneaking()) {
            e.setCancelled(true); int selected = selectedSpawnerWaves.getOrDefault(b.getLocation(), 1);
            int startPage = ((selected - 1) / 45) + 1; openWaveGUI(p, b.getLocation(), startPage); return;

        } else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // A plain right-click is cancelled, so using items on the core, such as a spawn egg,
            // has no effect.
            e.setCancelled(true); return;

        } else if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
            e.setCancelled(true); 
            
            // When the counter says mobs remain, it is checked against live mobs tagged with this
            // core within 100 blocks on each axis. If none are found the counter resets and the
            // wave starts in the same punch; otherwise the punch is refused and the counter is
            // updated, so 5 recorded with 2 alive reports "2 left".
            int currentMobs = activeWaveMobs.getOrDefault(b.getLocation(), 0);
            if (currentMobs > 0) {
                int actualMobsAlive = 0;
                // Tagged mobs further than 100 blocks away from the core on any axis are not
                // counted.
                for (Entity entity : b.getWorld().getNearbyEntities(b.getLocation(), 100, 100, 100)) {
                    if (entity.getPersistentDataContainer().has(spawnerKey, PersistentDataType.STRING)) {
                        String locStr = entity.getPersistentDataContainer().get(spawnerKey, PersistentDataType.STRING);
                        Location sourceLoc = deserializeLoc(locStr);
                        if (sourceLoc != null && sourceLoc.getBlockX() == b.getLocation().getBlockX() && sourceLoc.getBlockY() == b.getLocation().getBlockY() && sourceLoc.getBlockZ() == b.getLocation().getBlockZ()) actualMobsAlive++;
                    }
                }
                // Zero live mobs means the whole wave was lost, for example into the void, so the
                // punch may start a new one.
                if (actualMobsAlive == 0) {
                    p.sendMessage(Component.text("The void consumed the last wave. Resetting...", NamedTextColor.YELLOW));
                    activeWaveMobs.put(b.getLocation(), 0);
                } else {
                    p.sendMessage(Component.text("Clear the current wave first! (" + actualMobsAlive + " left)", NamedTextColor.RED));
                    activeWaveMobs.put(b.getLocation(), actualMobsAlive); return;
                }
            }

            // Unboxes the cached selected wave, which saveSpawnerData has set for every cached
            // core.
            int wave = selectedSpawnerWaves.get(b.getLocation());
            boolean isNether = b.getWorld().getEnvironment() == World.Environment.NETHER;
            String currentDim = isNether ? "nether" : "overworld";
            
            EventWaveData eventOverride = null;
            // An override applies only when the dimension's event targets exactly this absolute
            // wave number.
            if (activeEvents.containsKey(currentDim) && activeEvents.get(currentDim).waveNumber == wave) eventOverride = activeEvents.get(currentDim);

            if (eventOverride != null) {
                p.sendMessage(Component.text("Starting MYSTERY EVENT WAVE " + wave + "!", NamedTextColor.LIGHT_PURPLE));
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1f);
            } else {
                p.sendMessage(Component.text("Starting Wave " + wave + "!", NamedTextColor.GOLD));
            }
            
            // Wave 60 gives profile 10 and tier 1, so it is a boss wave that is also loop-scaled.
            int profileWave = (wave % 50 == 0) ? 50 : wave % 50;
            int tier = (wave - 1) / 50;
            WaveProfile profile = getWaveProfile(wave, isNether);
            
            // Event waves use the event's amount; otherwise profile 10 gives 5 mobs and profile 50
            // gives 21.
            int mobsToSpawn = (eventOverride != null) ? eventOverride.amount : 1 + (int)(profileWave * 0.4);
            // Boss status depends only on the profile number, so a mystery mob on wave 50 is also
            // spawned as a boss.
            boolean isBossWave = (profileWave % 10 == 0);
            // Whatever type is spawned, the cast below requires a living entity.
            EntityType mobTypeToSpawn = (eventOverride != null) ? eventOverride.mysteryMob : profile.mob;

            for (int i = 0; i < mobsToSpawn; i++) {
                Location spawnLoc = b.getLocation().clone().add(0.5, 1.0, 0.5);
                LivingEntity mob = (LivingEntity) b.getWorld().spawnEntity(spawnLoc, mobTypeToSpawn);
                // Keeping the mobs from despawning keeps the wave counter and the tagged recount
                // in step with what is alive.
                mob.setRemoveWhenFarAway(false);
                // The tag holds this core's block location; onMobDeath and the recount above find
                // the core through it.
                mob.getPersistentDataContainer().set(spawnerKey, PersistentDataType.STRING, serializeLoc(b.getLocation()));
                
                double baseHealth;
                if (isBossWave) {
                    // Boss health is bossHealthBase + profileWave * bossHealthPerWave: 130 for
                    // profile 10 and 530 for profile 50 at the defaults.
                    baseHealth = bossHealthBase + (profileWave * bossHealthPerWave);
                    // Effects last Integer.MAX_VALUE ticks and hide their particles; Resistance
                    // amplifier 2 (level III) from profile 30, otherwise 1 (level II), plus Speed
                    // II.
                    mob.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, Integer.MAX_VALUE, profileWave >= 30 ? 2 : 1, false, false));
                    mob.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
                    
                    EntityEquipment eq = mob.getEquipment();
                    if (eq != null) {
                        // Gear tier by profile: below 20 iron, 20-39 diamond, 40 and above
                        // netherite.
                        Material armorMat = Material.IRON_HELMET; Material swordMat = Material.IRON_SWORD;
                        if (profileWave >= 40) { armorMat = Material.NETHERITE_HELMET; swordMat = Material.NETHERITE_SWORD; } 
                        else if (profileWave >= 20) { armorMat = Material.DIAMOND_HELMET; swordMat = Material.DIAMOND_SWORD; }
                        
                        // The other armor pieces are found by swapping HELMET in the enum name, so
                        // DIAMOND_HELMET yields DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS and
                        // DIAMOND_BOOTS; a missing name skips the rest of the pieces.
                        String name = armorMat.name();
                        eq.setHelmet(new ItemStack(armorMat));
                        try {
                            eq.setChestplate(new ItemStack(Material.valueOf(name.replace("HELMET", "CHESTPLATE"))));
                            eq.setLeggings(new ItemStack(Material.valueOf(name.replace("HELMET", "LEGGINGS"))));
                            eq.setBoots(new ItemStack(Material.valueOf(name.replace("HELMET", "BOOTS"))));
                        } catch (Exception ignored) {}
                        eq.setItemInMainHand(new ItemStack(swordMat));

                        // Zero drop chances keep the boss gear out of the drops, which onMobDeath
                        // replaces anyway.
                        eq.setHelmetDropChance(0f); eq.setChestplateDropChance(0f); eq.setLeggingsDropChance(0f); eq.setBootsDropChance(0f); eq.setItemInMainHandDropChance(0f);
                    }
                } else {
                    // Non-boss mobs scale from their own base max health, or 20 when they lack the
                    // attribute.
                    baseHealth = mob.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null ? mob.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() : 20.0;
                }
                
                // Loop scaling multiplies health by 1 + tier * healthMultPerTier: a tier-1 zombie
                // goes from 20 to 40, and a wave-60 boss from 130 to 260.
                if (tier > 0) {
                    double finalHealth = baseHealth * (1.0 + (tier * healthMultPerTier)); 
                    // Max health is raised before the current health is set, because health above
                    // the maximum is rejected; the server caps the maximum, so health is held to it.
                    if (mob.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) { mob.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(finalHealth); mob.setHealth(Math.min(finalHealth, mob.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue())); }
                    // Mobs without an attack-damage attribute keep their damage; for others, tier
                    // 2 at 0.5 per tier doubles the base value.
                    if (mob.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE) != null) {
                        double baseDmg = mob.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue();
                        mob.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(baseDmg * (1.0 + (tier * damageMultPerTier))); 
                    }
                } else if (isBossWave && mob.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
                    mob.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(baseHealth); mob.setHealth(baseHealth);
                }
            }
            // The counter is set to the number spawned, replacing whatever the recount left.
            activeWaveMobs.put(b.getLocation(), mobsToSpawn);
        }
    }

    /**
     * Enchants a drop by its material name with addUnsafeEnchantment, so levels may go past
     * vanilla limits; items that are not weapons, tools, armor or bows are left alone.
     */
    private void applyTierEnchants(ItemStack item, int tier) {
        if (item == null || item.getType() == Material.AIR) return;
        String name = item.getType().name();
        boolean isWeapon = name.endsWith("_SWORD") || name.endsWith("_AXE");
        boolean isTool = name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL") || name.endsWith("_HOE");
        boolean isArmor = name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
        // Suffix "BOW" covers both BOW and CROSSBOW; "_AXE" does not match PICKAXE names, which
        // count as tools.
        boolean isBow = name.endsWith("BOW");

        if (!(isWeapon || isTool || isArmor || isBow)) return;

        // powerLevel is 1 + tier/2 plus a random 0..tier: tier 1 gives 1-2 and tier 3 gives 2-5;
        // unbreaking is 1..tier+1.
        int powerLevel = random.nextInt(tier + 1) + 1 + (tier / 2);
        int unbreakingLevel = random.nextInt(tier + 1) + 1;

        Enchantment unbreaking = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("unbreaking"));
        if (unbreaking != null) item.addUnsafeEnchantment(unbreaking, unbreakingLevel);

        if (isWeapon) { Enchantment sharpness = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("sharpness")); if (sharpness != null) item.addUnsafeEnchantment(sharpness, powerLevel); } 
        else if (isTool) { Enchantment efficiency = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("efficiency")); if (efficiency != null) item.addUnsafeEnchantment(efficiency, powerLevel); } 
        else if (isArmor) { Enchantment protection = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("protection")); if (protection != null) item.addUnsafeEnchantment(protection, powerLevel); } 
        else if (isBow) { if (name.equals("BOW")) { Enchantment power = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("power")); if (power != null) item.addUnsafeEnchantment(power, powerLevel); } else { Enchantment piercing = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("piercing")); if (piercing != null) item.addUnsafeEnchantment(piercing, powerLevel); } }
    }

    /**
     * Replaces the drops of any mob tagged with a core location: loot rolls, tier boosts and
     * random book enchants, then delivery to the nearest player, then the wave counter and any
     * unlock.
     */
    @EventHandler
    public void onMobDeath(EntityDeathEvent e) {
        LivingEntity mob = e.getEntity(); 
        if (!mob.getPersistentDataContainer().has(spawnerKey, PersistentDataType.STRING)) return;
        String locStr = mob.getPersistentDataContainer().get(spawnerKey, PersistentDataType.STRING); 
        Location spawnerLoc = deserializeLoc(locStr); if (spawnerLoc == null) return;
        
        // The core's world must be loaded, since deserializeLoc returns null otherwise and this
        // handler stops.
        boolean isNether = spawnerLoc.getWorld().getEnvironment() == World.Environment.NETHER;
        // Loot follows the core's currently selected wave, not the wave the mob was spawned for,
        // so changing the selection mid-wave changes the drops.
        int currentWave = selectedSpawnerWaves.getOrDefault(spawnerLoc, 1);
        int tier = (currentWave - 1) / 50;
        WaveProfile profile = getWaveProfile(currentWave, isNether); 

        // Vanilla item drops are cleared first; the dropped experience is not changed.
        e.getDrops().clear(); 

        List<ItemStack> poolCommon = new ArrayList<>();
        // Exactly one common item drops: every pool material at 1-2 and each custom common item at
        // 1-2 are candidates, picked uniformly. The pool must not be empty, as nextInt(0) throws.
        profile.common.forEach(m -> poolCommon.add(new ItemStack(m, random.nextInt(2) + 1)));
        profile.extraCommon.forEach(item -> { ItemStack clone = item.clone(); clone.setAmount(random.nextInt(2) + 1); poolCommon.add(clone); });
        e.getDrops().add(poolCommon.get(random.nextInt(poolCommon.size())));

        // Tier raises the chance: 0.30 + 2 * 0.05 = 0.40 on tier 2, and at 1 or more the roll
        // always passes.
        double actualUncommon = uncommonChance + (tier * uncommonBoostPerTier);
        // Custom uncommon items keep their stored amount, which addloot sets to 1.
        if (random.nextDouble() <= actualUncommon) { 
            List<ItemStack> poolUncommon = new ArrayList<>();
            profile.uncommon.forEach(m -> poolUncommon.add(new ItemStack(m, 1)));
            profile.extraUncommon.forEach(item -> poolUncommon.add(item.clone()));
            e.getDrops().add(poolUncommon.get(random.nextInt(poolUncommon.size()))); 
        }
        
        // Rare chance at the defaults is 0.005 on tier 0 and 0.015 on tier 1.
        double actualRare = rareChance + (tier * rareBoostPerTier);
        if (random.nextDouble() <= actualRare) { 
            int totalRares = profile.rare.size() + profile.extraRare.size();
            // The roll spans one more slot than the rare items, and that last slot is a structure
            // door. With 2 materials and 1 custom item, rolls 0-1 give the materials, 2 the custom
            // item and 3 a door, so a quarter of rare hits are doors.
            int roll = random.nextInt(totalRares + 1);
            
            if (roll == totalRares) {
                e.getDrops().add(getRandomStructureDoor(isNether)); 
                for (Player p : spawnerLoc.getWorld().getNearbyPlayers(spawnerLoc, 150)) p.sendMessage(Component.text("★ RARE DROP: Dimensional Structure Door! ★", NamedTextColor.LIGHT_PURPLE));
            } else if (roll < profile.rare.size()) {
                Material rareMat = profile.rare.get(roll);
                e.getDrops().add(new ItemStack(rareMat, 1)); 
                for (Player p : spawnerLoc.getWorld().getNearbyPlayers(spawnerLoc, 150)) p.sendMessage(Component.text("★ RARE DROP: " + formatMatName(rareMat) + " ★", NamedTextColor.LIGHT_PURPLE));
            } else {
                int extraIndex = roll - profile.rare.size();
                ItemStack customRare = profile.extraRare.get(extraIndex).clone();
                e.getDrops().add(customRare); 
                for (Player p : spawnerLoc.getWorld().getNearbyPlayers(spawnerLoc, 150)) p.sendMessage(Component.text("★ RARE DROP: " + formatItemName(customRare) + " ★", NamedTextColor.LIGHT_PURPLE));
            }
        }

        // Each drop, the door included, is doubled with chance tier * doubleDropPerTier, certain
        // from tier 7 at 0.15, and then passed to applyTierEnchants.
        if (tier > 0) {
            double doubleChance = tier * doubleDropPerTier;
            // The enchant step only touches weapons, tools, armor and bows, so plain materials and
            // doors are unchanged by it.
            for (ItemStack item : e.getDrops()) { if (random.nextDouble() <= doubleChance) item.setAmount(item.getAmount() * 2); applyTierEnchants(item, tier); }
        }

        // Every enchanted book gets one stored enchantment picked from six, at level 1 to that
        // enchantment's maximum, so sharpness lands between 1 and 5.
        for (ItemStack drop : e.getDrops()) {
            if (drop.getType() == Material.ENCHANTED_BOOK) {
                EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) drop.getItemMeta(); List<Enchantment> possibleEnchants = new ArrayList<>();
                possibleEnchants.add(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("sharpness"))); possibleEnchants.add(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("protection"))); possibleEnchants.add(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("efficiency"))); possibleEnchants.add(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("unbreaking"))); possibleEnchants.add(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("fortune"))); possibleEnchants.add(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("looting")));
                possibleEnchants.removeIf(Objects::isNull); 
                // addStoredEnchant's true flag ignores level restrictions; books keep the enchant
                // only because the meta is written back.
                if (!possibleEnchants.isEmpty()) { Enchantment randEnchant = possibleEnchants.get(random.nextInt(possibleEnchants.size())); int level = random.nextInt(randEnchant.getMaxLevel()) + 1; bookMeta.addStoredEnchant(randEnchant, level, true); drop.setItemMeta(bookMeta); }
            }
        }

        // The receiver is the player nearest the core within 150 blocks, found by squared
        // distance, which need not be the killer.
        Player receiver = null; double closestDist = Double.MAX_VALUE;
        for (Player p : spawnerLoc.getWorld().getNearbyPlayers(spawnerLoc, 150)) { double dist = p.getLocation().distanceSquared(spawnerLoc); if (dist < closestDist) { closestDist = dist; receiver = p; } }

        if (receiver != null) {
            Location dropLoc = spawnerLoc.clone().add(0.5, 1.0, 0.5);
            for (ItemStack drop : e.getDrops()) {
                // Items that do not fit are dropped at the top of the core rather than lost.
                HashMap<Integer, ItemStack> leftover = receiver.getInventory().addItem(drop);
                if (!leftover.isEmpty()) { for (ItemStack overflow : leftover.values()) spawnerLoc.getWorld().dropItem(dropLoc, overflow); }
            }
            // Clearing the list after delivery keeps the same items from also dropping where the
            // mob died; with no player nearby the drops stay at the death spot.
            e.getDrops().clear(); receiver.playSound(receiver.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1f, 1f);
        }

        // Only cached cores are counted down; a tagged mob dying when the counter is already 0
        // also takes the completion branch.
        if (activeWaveMobs.containsKey(spawnerLoc)) {
            int left = activeWaveMobs.get(spawnerLoc) - 1;
            if (left <= 0) {
                activeWaveMobs.put(spawnerLoc, 0);
                int maxWave = maxSpawnerWaves.get(spawnerLoc);
                
                // The next wave unlocks only when the finished wave was the highest unlocked one
                // and the cap allows more: with the default 500, max 500 stays 500.
                if (currentWave == maxWave && (maxWavesConfig <= 0 || maxWave < maxWavesConfig)) {
                    int nextWave = maxWave + 1; 
                    // Unlocking moves both max and selected forward and saves: max 12 cleared at
                    // selected 12 becomes 13 and 13.
                    saveSpawnerData(spawnerLoc, spawnerOwners.get(spawnerLoc), nextWave, nextWave);
                    for (Player p : spawnerLoc.getWorld().getNearbyPlayers(spawnerLoc, 150)) { p.sendMessage(Component.text("Wave " + currentWave + " cleared! New Wave Unlocked: " + nextWave, NamedTextColor.LIGHT_PURPLE)); p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f); }
                } else { 
                    for (Player p : spawnerLoc.getWorld().getNearbyPlayers(spawnerLoc, 150)) { p.sendMessage(Component.text("Farmed Wave " + currentWave + " successfully! Punch core to replay.", NamedTextColor.GREEN)); p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f); }
                }
            } else {
                activeWaveMobs.put(spawnerLoc, left);
            }
        }
    }

    /**
     * A session left in activeGuiSessions is reused; since onMatrixClose removes it, each new
     * opening usually starts from the defaults.
     */
    private void openEventMatrix(Player p) {
        activeGuiSessions.putIfAbsent(p.getUniqueId(), new MatrixSession());
        MatrixSession session = activeGuiSessions.get(p.getUniqueId());
        Inventory inv = Bukkit.createInventory(new MatrixGUIHolder(), 54, Component.text("Mystery Event Matrix", NamedTextColor.DARK_PURPLE));
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE); ItemMeta fillerMeta = filler.getItemMeta(); fillerMeta.displayName(Component.empty()); filler.setItemMeta(fillerMeta);
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);
        // Slot 13 is left empty as the egg pedestal, the only slot the click and drag handlers let
        // items into.
        inv.setItem(13, new ItemStack(Material.AIR));
        repaintMatrix(inv, session);
        inv.setItem(45, createGuiItem(Material.BARRIER, "Clear All Active Events", "#FF5555"));
        inv.setItem(49, createGuiItem(Material.EMERALD_BLOCK, "LAUNCH MYSTERY EVENT", "#55FF55"));
        p.openInventory(inv);
    }

    /**
     * Rewrites only the control and toggle slots, so an egg on the pedestal stays while values
     * change.
     */
    private void repaintMatrix(Inventory inv, MatrixSession session) {
        inv.setItem(20, createGuiItem(Material.RED_DYE, "Decrease Wave (-10)", "#FF5555"));
        inv.setItem(21, createGuiItem(Material.PAPER, "Target Wave: " + session.wave, "#FFFFFF"));
        inv.setItem(22, createGuiItem(Material.LIME_DYE, "Increase Wave (+10)", "#55FF55"));
        inv.setItem(29, createGuiItem(Material.REDSTONE, "Decrease Amount (-5)", "#FF5555"));
        inv.setItem(30, createGuiItem(Material.GLOWSTONE_DUST, "Mob Amount: " + session.amount, "#FFFF55"));
        inv.setItem(31, createGuiItem(Material.GUNPOWDER, "Increase Amount (+5)", "#55FF55"));
        inv.setItem(24, createToggleItem(Material.GRASS_BLOCK, "Overworld", session.overworld));
        inv.setItem(33, createToggleItem(Material.NETHERRACK, "The Nether", session.nether));
        inv.setItem(42, createToggleItem(Material.END_STONE, "The End", session.theEnd));
    }

    /**
     * The colour comes from a "#RRGGBB" hex string parsed by TextColor.fromHexString.
     */
    private ItemStack createGuiItem(Material mat, String name, String hex) {
        ItemStack item = new ItemStack(mat); ItemMeta meta = item.getItemMeta(); meta.displayName(Component.text(name).color(TextColor.fromHexString(hex))); item.setItemMeta(meta); return item;
    }

    /**
     * An enabled toggle shows green with an [ON] suffix and gets a hidden unbreaking enchant
     * purely for the glint.
     */
    private ItemStack createToggleItem(Material mat, String name, boolean isEnabled) {
        ItemStack item = createGuiItem(mat, name + (isEnabled ? " [ON]" : " [OFF]"), isEnabled ? "#55FF55" : "#AAAAAA");
        // HIDE_ENCHANTS keeps the unbreaking line out of the tooltip.
        if (isEnabled) { ItemMeta meta = item.getItemMeta(); meta.addEnchant(Enchantment.UNBREAKING, 1, true); meta.addItemFlags(ItemFlag.HIDE_ENCHANTS); item.setItemMeta(meta); }
        return item;
    }

    /**
     * The matrix allows only single clicks on the pedestal and on the admin's own inventory; every
     * other top slot is a button whose click is cancelled.
     */
    @EventHandler
    public void onMatrixClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        Inventory topInv = e.getView().getTopInventory();
        if (topInv.getHolder() instanceof MatrixGUIHolder) {
            // Shift, number keys, double-click and offhand swaps are refused anywhere in the view,
            // since they can move items into top slots without a direct click there.
            if (e.getClick().isShiftClick() || e.getClick() == ClickType.NUMBER_KEY || e.getClick() == ClickType.DOUBLE_CLICK || e.getClick() == ClickType.SWAP_OFFHAND) { e.setCancelled(true); return; }
            // Plain clicks in the admin's own inventory pass, so an egg can be picked up and
            // carried to the pedestal.
            if (e.getClickedInventory() != topInv) return;
            int slot = e.getSlot(); MatrixSession session = activeGuiSessions.get(p.getUniqueId());
            if (session == null) { e.setCancelled(true); return; }
            // Leaving the event uncancelled on slot 13 lets the click place, take or swap an egg;
            // only a cursor holding a non-egg item is refused.
            if (slot == 13) { ItemStack cursor = e.getCursor(); if (cursor != null && cursor.getType() != Material.AIR && !cursor.getType().name().endsWith("_SPAWN_EGG")) { e.setCancelled(true); p.sendMessage(Component.text("Only Spawn Eggs can be placed on the pedestal!", NamedTextColor.RED)); } return; }
            e.setCancelled(true); boolean updateGUI = false;
            switch (slot) {
                // The wave floor is 1: wave 5 decreased by 10 becomes 1, and the default 50
                // becomes 40.
                case 20: session.wave = Math.max(1, session.wave - 10); updateGUI = true; p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); break;
                case 22: session.wave += 10; updateGUI = true; p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); break;
                case 29: session.amount = Math.max(1, session.amount - 5); updateGUI = true; p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); break;
                case 31: session.amount += 5; updateGUI = true; p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); break;
                case 24: session.overworld = !session.overworld; updateGUI = true; p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 2f); break;
                case 33: session.nether = !session.nether; updateGUI = true; p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 2f); break;
                case 42: session.theEnd = !session.theEnd; updateGUI = true; p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 2f); break;
                // Clears the events of every dimension at once, not only the ones toggled on.
                case 45: activeEvents.clear(); p.sendMessage(Component.text("All active mystery events have been cleared!", NamedTextColor.GREEN)); p.playSound(p.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 1f); p.closeInventory(); break;
                case 49:
                    ItemStack egg = topInv.getItem(13);
                    if (egg == null || egg.getType() == Material.AIR) { p.sendMessage(Component.text("You must place a Spawn Egg on the pedestal first!", NamedTextColor.RED)); p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f); return; }
                    if (!session.overworld && !session.nether && !session.theEnd) { p.sendMessage(Component.text("You must select at least one Dimension!", NamedTextColor.RED)); p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f); return; }
                    // The entity type comes from the egg name: ZOMBIE_SPAWN_EGG becomes ZOMBIE; an
                    // egg whose name gives no matching EntityType is refused.
                    String entityName = egg.getType().name().replace("_SPAWN_EGG", ""); EntityType mysteryMob;
                    try { mysteryMob = EntityType.valueOf(entityName); } catch (IllegalArgumentException ex) { p.sendMessage(Component.text("Invalid spawn egg type!", NamedTextColor.RED)); return; }
                    // One event instance is shared by every dimension chosen and replaces any
                    // earlier event there.
                    EventWaveData eventData = new EventWaveData(session.wave, session.amount, mysteryMob);
                    if (session.overworld) activeEvents.put("overworld", eventData);
                    if (session.nether) activeEvents.put("nether", eventData);
                    if (session.theEnd) activeEvents.put("the_end", eventData);
                    // The egg goes back to the admin and the pedestal is emptied before closing,
                    // so onMatrixClose finds nothing to return a second time.
                    p.getInventory().addItem(egg); topInv.setItem(13, new ItemStack(Material.AIR));
                    // Closing, the message and the sound are run on the next tick, outside the
                    // click event.
                    Bukkit.getScheduler().runTask(this, () -> { p.closeInventory(); p.sendMessage(Component.text("Mystery Event Locked In! " + mysteryMob.name() + "s are hiding in Wave " + session.wave + "!", NamedTextColor.LIGHT_PURPLE)); p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 0.8f); });
                    return;
            }
            // Repaints only after a change to the wave, amount or a toggle; launch returns before
            // this and clear closes the inventory.
            if (updateGUI) repaintMatrix(topInv, session);
        }
    }

    /**
     * On closing the matrix, a leftover pedestal egg goes back to the viewer and their session is
     * dropped.
     */
    @EventHandler
    public void onMatrixClose(InventoryCloseEvent e) {
        if (e.getInventory().getHolder() instanceof MatrixGUIHolder) {
            ItemStack egg = e.getView().getTopInventory().getItem(13);
            if (egg != null && egg.getType() != Material.AIR) e.getPlayer().getInventory().addItem(egg);
            activeGuiSessions.remove(e.getPlayer().getUniqueId());
        }
    }

    /**
     * Stores only world name and block coordinates, flooring fractions: a player at x -0.5 is
     * stored as -1. The same string serves as a player data value and, with commas replaced, as
     * the YAML key.
     */
    private String serializeLoc(Location loc) { return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ(); }
    /**
     * Returns null for fewer than four parts or an unloaded world, and Integer.parseInt throws on
     * a non-numeric coordinate. The result has integer coordinates and zero yaw and pitch, so it
     * equals a Block.getLocation key.
     */
    private Location deserializeLoc(String str) { String[] parts = str.split(","); if (parts.length < 4) return null; World world = Bukkit.getWorld(parts[0]); if (world == null) return null; return new Location(world, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3])); }

    /**
     * Turns off every vanilla stage, noise, surface, bedrock, caves, decorations, mob spawning at
     * generation and structures, so chunks come out empty; the island builders then place the only
     * blocks.
     */
    public static class VoidGenerator extends ChunkGenerator {
        @Override public boolean shouldGenerateNoise() { return false; }
        @Override public boolean shouldGenerateSurface() { return false; }
        @Override public boolean shouldGenerateBedrock() { return false; }
        @Override public boolean shouldGenerateCaves() { return false; }
        @Override public boolean shouldGenerateDecorations() { return false; }
        @Override public boolean shouldGenerateMobs() { return false; }
        @Override public boolean shouldGenerateStructures() { return false; }
    }
}
