/*
 * Covers plugin start-up and persistence. The first tick creates the void overworld and nether
 * with the void generator, writes the config, spawner and loot files, and registers /onespawner
 * with tab completion. The last test stops the server and starts a new one on the same folder. It
 * then checks that islands, slot allocation, wave progress and custom loot survive the restart.
 */
package org.valnonex.onespawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTestBase {
    @Test
    void startWritesFilesCreatesVoidWorldsAndRegistersTheCommand() {
        assertEquals(World.Environment.NORMAL, world("onespawner_void").getEnvironment());
        assertEquals(World.Environment.NETHER, world("onespawner_nether").getEnvironment());
        assertInstanceOf(Onespawner.VoidGenerator.class, world("onespawner_void").getGenerator());
        // The default island spacing is 10000.
        assertEquals(10000, yaml("config.yml").getInt("general.island-spacing"));
        assertTrue(dataFile("spawners.yml").isFile() && dataFile("customloot.yml").isFile());
        run(server.getConsoleSender(), "onespawner");
        // With no arguments the console gets the command list, starting with its header.
        assertEquals("--- OneSpawner Commands ---", server.getConsoleSender().getMessages().get(0));
        assertEquals(java.util.List.of("fix", "home", "return"), server.tabComplete(server.join("Steve"), "onespawner "));
    }

    @Test
    void worldNamingThePluginAsGeneratorIsEmptyVoid() {
        // A world that names the plugin as its generator gets VoidGenerator. It is empty at y 10,
        // where the normal overworld has stone.
        World custom = server.createWorld(new WorldCreator("skyblock").generator("OneSpawner"));
        assertInstanceOf(Onespawner.VoidGenerator.class, custom.getGenerator());
        assertEquals(Material.STONE, world("world").getBlockAt(0, 10, 0).getType());
        assertEquals(Material.AIR, custom.getBlockAt(0, 10, 0).getType());
    }

    @Test
    void coresAndCustomLootComeBackAfterARestart() throws Exception {
        Player steve = op("Steve");
        // The punch starts wave 1 and killing its mobs finishes it. Addloot then stores the held
        // starter blade as wave 1 common loot.
        punch(steve);
        killAll(steve.getWorld());
        run(steve, "onespawner addloot 1 common");
        server.stop();

        server = new Server(folder);
        server.tick(1);
        // Only Steve's island exists, so fixall reports 1, and Alex then gets the next slot at x =
        // 10000.
        run(server.getConsoleSender(), "onespawner fixall");
        assertEquals("Successfully fixed 1 spawner islands!", server.getConsoleSender().getMessages().get(0));
        Player alex = server.join("Alex");
        assertEquals(Material.SPAWNER, world("onespawner_void").getBlockAt(10000, 64, 0).getType());
        assertEquals(10000.5, alex.getLocation().getX());

        steve = server.join("Steve");
        assertEquals(steve.getUniqueId(), java.util.UUID.fromString(yaml("spawners.yml").getString("spawners.onespawner_void|0|64|0.owner")));
        // The wave progress survived the restart, so this punch starts wave 2.
        punch(steve);
        assertEquals("Starting Wave 2!", last(steve));
        steve.setSneaking(true);
        click(steve, Action.RIGHT_CLICK_BLOCK, under(steve));
        InventoryView gui = steve.getOpenInventory();
        assertTrue(lore(gui.getTopInventory().getItem(0)).contains("- Additional Item: The Core Shiv"));
    }
}
