/*
 * Drives the /onespawner command on a fresh server per test and checks the replies, the saved YAML
 * data and the world blocks. Anyone can use help, home, return and fix. The admin subcommands
 * answer only ops and the console, and a non-op gets the short usage line instead. The expected
 * coordinates depend on join order, because islands take slots one spacing apart along x. last()
 * always reads the newest message.
 */
package org.valnonex.onespawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTestBase {
    @Test
    void playerCommandsHelpHomeReturnAndFix() {
        // A non-op's help ends with the fix line and an op's ends with the matrix line, so last()
        // tells the two lists apart.
        Player steve = server.join("Steve");
        run(steve, "onespawner");
        assertEquals("/onespawner fix - Repair your spawner blocks", last(steve));
        Player admin = op("Admin");
        run(admin, "onespawner");
        assertEquals("/onespawner matrix - Open Event Matrix GUI", last(admin));

        // The player starts in the vanilla overworld, which shows that home crosses worlds to the
        // centred spot one block above the core at (0, 64, 0).
        steve.teleport(new Location(world("world"), 9, 70, 9));
        run(steve, "onespawner home");
        assertEquals(new Location(world("onespawner_void"), 0.5, 65, 0.5), steve.getLocation());
        run(steve, "onespawner return");
        assertEquals("You have no active return location!", last(steve));

        // Going through the portal first builds the nether core, which gives fix a nether island
        // to repair as well.
        fire(new PlayerPortalEvent(steve, steve.getLocation()));
        World voidWorld = world("onespawner_void"), nether = world("onespawner_nether");
        // The core and a platform block are removed, and the nether core is turned to dirt. This
        // shows that fix restores each original material.
        voidWorld.setType(0, 64, 0, Material.AIR);
        voidWorld.setType(2, 63, 2, Material.AIR);
        nether.setType(0, 64, 0, Material.DIRT);
        run(steve, "onespawner fix");
        assertEquals("Your island blocks have been repaired!", last(steve));
        assertEquals(Material.SPAWNER, voidWorld.getBlockAt(0, 64, 0).getType());
        assertEquals(Material.DEEPSLATE_BRICKS, voidWorld.getBlockAt(2, 63, 2).getType());
        assertEquals(Material.SPAWNER, nether.getBlockAt(0, 64, 0).getType());

        // Only the island_home key is removed and spawners.yml is left as it was, yet home now
        // reports no island.
        steve.getPersistentDataContainer().remove(new NamespacedKey("onespawner", "island_home"));
        run(steve, "onespawner home");
        assertEquals("You don't have an island yet!", last(steve));
    }

    @Test
    void adminCommandsChangeIslandsWavesDoorsAndLoot() throws Exception {
        // Admin joins first and takes x = 0. Steve takes x = 10000 under the default spacing.
        Player admin = op("Admin");
        Player steve = server.join("Steve");
        ConsoleCommandSender console = server.getConsoleSender();
        configure("general.island-spacing", 500);
        assertEquals("OneSpawner config reloaded successfully!", console.getMessages().get(0));
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND));
        // Reset empties the inventory, hands out the starter sword again and moves Steve to x =
        // 1000, the third slot at 2 × 500.
        run(console, "onespawner reset Steve");
        assertEquals(List.of(0, 1), List.of(count(steve, Material.DIAMOND), count(steve, Material.WOODEN_SWORD)));
        assertEquals(new Location(world("onespawner_void"), 1000.5, 65, 0.5), steve.getLocation());

        world("onespawner_void").setType(1000, 64, 0, Material.AIR);
        run(console, "onespawner fix Steve");
        assertEquals("Fixed island blocks for Steve", last(console));
        assertEquals(Material.SPAWNER, world("onespawner_void").getBlockAt(1000, 64, 0).getType());
        run(console, "onespawner fixall");
        // Three islands match Admin's at 0, Steve's earlier one at 10000 and the new one at 1000.
        assertEquals("Successfully fixed 3 spawner islands!", last(console));

        run(admin, "onespawner givedoor Steve VILLAGE");
        assertEquals("VILLAGE Door", name(steve.getInventory().getItem(slotOf(steve, Material.IRON_DOOR))));
        // Setwave writes max under the key world|x|y|z. A max of 0 is reported by info as
        // INFINITE.
        run(admin, "onespawner setwave Steve 25");
        assertEquals(25, yaml("spawners.yml").getInt("spawners.onespawner_void|1000|64|0.max"));
        run(admin, "onespawner setwave Steve 0");
        run(admin, "onespawner info Steve");
        assertTrue(admin.getMessages().containsAll(List.of("Overworld Island: onespawner_void 1000 64 0", " ► Max Wave: INFINITE", "Nether Island: None")));

        // The diamonds are placed in hotbar slot 0, the default held slot, so addloot stores that
        // stack under waves.1.rare.
        admin.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
        run(admin, "onespawner addloot 1 rare");
        assertEquals(Material.DIAMOND, ((ItemStack) yaml("customloot.yml").getList("waves.1.rare").get(0)).getType());
        // Sneak-right-clicking the core opens the wave overview, and its slot 0 lists wave 1's
        // extra loot.
        admin.setSneaking(true);
        click(admin, Action.RIGHT_CLICK_BLOCK, under(admin));
        assertTrue(lore(admin.getOpenInventory().getTopInventory().getItem(0)).contains("- Additional Item: Diamond"));

        run(admin, "onespawner matrix");
        assertEquals("Mystery Event Matrix", plain(admin.getOpenInventory().title()));
    }

    @Test
    void badAdminInputIsRejectedAndNonOpsGetTheUsage() {
        Player admin = op("Admin");
        run(admin, "onespawner addloot ten rare");
        assertEquals("Invalid wave number!", last(admin));
        run(admin, "onespawner addloot 1 epic");
        assertEquals("Rarity must be common, uncommon, or rare!", last(admin));
        // Clearing the inventory leaves an empty main hand, which addloot refuses.
        admin.getInventory().clear();
        run(admin, "onespawner addloot 1 rare");
        assertEquals("You must hold an item to add!", last(admin));
        run(admin, "onespawner reset Nobody");
        assertEquals("Player not found.", last(admin));
        run(admin, "onespawner setwave Admin many");
        assertEquals("Invalid wave number!", last(admin));

        Player steve = server.join("Steve");
        // Each admin word gives a non-op the same usage line. The checks after the loop show that
        // none of them took effect.
        for (String admins : List.of("reload", "fixall", "setwave Steve 40", "matrix", "givedoor Steve VILLAGE")) {
            run(steve, "onespawner " + admins);
            assertEquals("/onespawner [home|return|fix]", last(steve));
        }
        // Steve's island is at x = 10000 because Admin joined first, and its max stays at the
        // starting value of 1.
        assertEquals(1, yaml("spawners.yml").getInt("spawners.onespawner_void|10000|64|0.max"));
        assertEquals(-1, slotOf(steve, Material.IRON_DOOR));
        assertFalse(server.getConsoleSender().getMessages().stream().anyMatch(m -> m.contains("reloaded")));
    }

    @Test
    void tabCompletionOffersAdminWordsOnlyToOps() {
        Player steve = server.join("Steve");
        Player admin = op("Admin");
        // Completions come back sorted. Admin words stay hidden from non-ops at every argument
        // position, and later arguments are filtered by the typed prefix.
        assertEquals(List.of("fix", "home", "return"), server.tabComplete(steve, "onespawner "));
        assertEquals(List.of("addloot", "fix", "fixall", "givedoor", "home", "info", "matrix", "reload", "reset", "return", "setwave"), server.tabComplete(admin, "onespawner "));
        assertEquals(List.of("fix", "fixall"), server.tabComplete(admin, "onespawner fi"));
        assertEquals(List.of("rare"), server.tabComplete(admin, "onespawner addloot 5 r"));
        assertEquals(List.of("VILLAGE"), server.tabComplete(admin, "onespawner givedoor Steve V"));
        assertEquals(List.of(), server.tabComplete(steve, "onespawner addloot 5 r"));
    }
}
