// Stand-in for Paper's Server: starts in a folder, loads the plugin that plugin.yml on the classpath names,
// and keeps worlds, players, commands and the scheduler in memory. Player data is kept in players.yml.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    static {
        // Log lines read "[OneSpawner] message", as on a Paper console.
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
    }

    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final YamlConfiguration playerData;
    private JavaPlugin plugin;

    /** Starts a server in the folder: default worlds, player data, then the plugin and its onEnable. */
    @SuppressWarnings("unchecked")
    public Server(File folder) throws Exception {
        this.folder = folder;
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
        createWorld(new WorldCreator("world_nether").environment(World.Environment.NETHER));
        playerData = YamlConfiguration.loadConfiguration(new File(folder, "players.yml"));
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JavaPlugin loaded = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        loaded.init(this, name, new File(folder, "plugins/" + name));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((command, options) -> commands.put(command, new PluginCommand(command, (String) options.get("usage"), loaded)));
        plugin = loaded;
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Runs the scheduler for this many ticks. */
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) scheduler.tick(); }

    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    /** Returns the loaded world of that name, or makes it with the creator's or the named plugin's generator. */
    public World createWorld(WorldCreator creator) {
        if (worlds.containsKey(creator.name())) return worlds.get(creator.name());
        ChunkGenerator generator = creator.generator();
        if (generator == null && creator.generatorName() != null) {
            String[] named = creator.generatorName().split(":", 2);
            if (plugin != null && plugin.getName().equalsIgnoreCase(named[0])) generator = plugin.getDefaultWorldGenerator(creator.name(), named.length > 1 ? named[1] : null);
        }
        World world = new World(creator.name(), creator.environment(), generator);
        worlds.put(world.getName(), world);
        return world;
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /**
     * Only an exact name, in any case, matches in this stub, whereas Paper's getPlayer also
     * accepts the start of an online player's name.
     */
    public Player getPlayer(String name) {
        Player p = players.get(name.toLowerCase(Locale.ROOT));
        return p != null && p.isOnline() ? p : null;
    }
    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }

    /**
     * A player joins at the spawn of "world" and PlayerJoinEvent fires. A name seen before, in this run or
     * one saved with stop(), is the same player: same UUID and persistent data.
     */
    public Player join(String name) {
        Player p = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> {
            Player fresh = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), new Location(getWorld("world"), 0.5, 64, 0.5));
            ConfigurationSection saved = playerData.getConfigurationSection(name);
            if (saved != null) for (String key : saved.getKeys(false)) fresh.getPersistentDataContainer().set(NamespacedKey.fromString(key), PersistentDataType.STRING, saved.getString(key));
            return fresh;
        });
        p.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** Saves every player's persistent data to players.yml, for the next server on this folder. */
    public void stop() throws IOException {
        for (Player p : players.values()) {
            PersistentDataContainer data = p.getPersistentDataContainer();
            playerData.set(p.getName(), null);
            for (NamespacedKey key : data.getKeys()) playerData.set(p.getName() + "." + key, data.get(key, PersistentDataType.STRING));
        }
        playerData.save(new File(folder, "players.yml"));
    }

    /** Runs a command line as the sender; a command that returns false shows its usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) return false;
        // The executor runs with no permission check in this stub, whereas Paper's PluginCommand
        // first tests the permission that plugin.yml declares.
        if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)) && command.getUsage() != null) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
        return true;
    }

    /** Completes the last word of a command line, as a client's tab key does. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
