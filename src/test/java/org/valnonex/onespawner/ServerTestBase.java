/*
 * Shared test harness. Each test gets a new Server on its own temporary folder. The helpers read
 * the plugin's YAML files under plugins/OneSpawner, change config through a reload, dispatch
 * commands, and fire events and return them for inspection. Item names, lore and titles are
 * reduced to plain text, and items are counted and located by material.
 */
package org.valnonex.onespawner;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts a server with the plugin in a temporary folder and runs its first tick, as the host does. */
abstract class ServerTestBase {
    /**
     * JUnit gives every test a new empty folder, so islands, config and loot never carry over
     * between tests.
     */
    @TempDir File folder;
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        // Every test relies on this first tick, and StartTest repeats it after restarting on the
        // same folder.
        server.tick(1);
    }

    File dataFile(String name) { return new File(folder, "plugins/OneSpawner/" + name); }
    /**
     * The file is loaded from disk on each call, so the result shows what the plugin has saved so
     * far. Changes to it take effect only once it is saved.
     */
    YamlConfiguration yaml(String name) { return YamlConfiguration.loadConfiguration(dataFile(name)); }

    /** Edits config.yml and runs /onespawner reload from the console. */
    void configure(String path, Object value) throws Exception {
        YamlConfiguration config = yaml("config.yml");
        config.set(path, value);
        config.save(dataFile("config.yml"));
        // The reload reply goes to the console, so tests look for it there after configure.
        run(server.getConsoleSender(), "onespawner reload");
    }

    World world(String name) { return Bukkit.getWorld(name); }
    Player op(String name) { Player p = server.join(name); p.setOp(true); return p; }
    void run(CommandSender sender, String line) { server.dispatchCommand(sender, line); }
    <E extends Event> E fire(E event) { server.getPluginManager().callEvent(event); return event; }

    /** The block under the player's feet: the core after a join or a home teleport. */
    Block under(Player p) { return p.getLocation().add(0, -1, 0).getBlock(); }

    /**
     * The item is read from the main hand at call time, so callers must choose the held slot
     * before clicking.
     */
    PlayerInteractEvent click(Player p, Action action, Block block) { return fire(new PlayerInteractEvent(p, action, p.getInventory().getItemInMainHand(), block)); }
    PlayerInteractEvent punch(Player p) { return click(p, Action.LEFT_CLICK_BLOCK, under(p)); }

    /**
     * Armor stands are excluded because each island has a marker stand that is not a mob.
     */
    List<LivingEntity> mobs(World w) {
        return w.getEntities().stream().filter(e -> e instanceof LivingEntity && !(e instanceof ArmorStand)).map(e -> (LivingEntity) e).collect(Collectors.toList());
    }
    /**
     * Dealing 10 000 damage to each mob clears a wave, which lets the next punch start the
     * following wave.
     */
    void killAll(World w) { mobs(w).forEach(m -> m.damage(10_000)); }

    /**
     * Throws if the player has received no message yet.
     */
    String last(Player p) { return p.getMessages().get(p.getMessages().size() - 1); }
    String last(ConsoleCommandSender console) { return console.getMessages().get(console.getMessages().size() - 1); }
    static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }
    static String name(ItemStack item) { return plain(item.getItemMeta().displayName()); }
    static List<String> lore(ItemStack item) { return item.getItemMeta().lore().stream().map(ServerTestBase::plain).collect(Collectors.toList()); }

    int count(Player p, Material type) {
        int n = 0;
        // Stack amounts are added up, so one stack of five diamonds counts as 5. Empty slots are
        // null and skipped.
        for (ItemStack item : p.getInventory().getContents()) if (item != null && item.getType() == type) n += item.getAmount();
        return n;
    }
    int slotOf(Player p, Material type) {
        ItemStack[] contents = p.getInventory().getContents();
        // Returns the lowest matching slot, or -1 when no slot holds the material.
        for (int i = 0; i < contents.length; i++) if (contents[i] != null && contents[i].getType() == type) return i;
        return -1;
    }
}
