/*
 * Checks the iron structure door. Used from the void world, it sends the player to the nearest
 * structure of its type in the matching vanilla dimension. After three minutes, or on /onespawner
 * return, it brings the player back beside the core. A refused door stays in the inventory.
 */
package org.valnonex.onespawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.junit.jupiter.api.Test;

class DoorTest extends ServerTestBase {
    /** Gives the player a door of that type and right-clicks the air with it in hand. */
    PlayerInteractEvent useDoor(Player p, String type) {
        run(server.getConsoleSender(), "onespawner givedoor " + p.getName() + " " + type);
        // slotOf picks the first iron door it finds, so callers clear leftover doors before giving
        // another type.
        p.getInventory().setHeldItemSlot(slotOf(p, Material.IRON_DOOR));
        return click(p, Action.RIGHT_CLICK_AIR, null);
    }

    @Test
    void doorLeadsToAStructureAndPullsThePlayerBack() {
        Player steve = server.join("Steve");
        // The return point is the core block position raised by one, not the centred spawn at
        // (0.5, 65, 0.5).
        Location island = steve.getLocation(), returnPoint = new Location(island.getWorld(), 0, 65, 0);
        World overworld = world("world");
        assertTrue(useDoor(steve, "VILLAGE").isCancelled());
        // Message 0 is the welcome from joining.
        assertEquals("Locating nearest VILLAGE...", steve.getMessages().get(1));
        assertEquals("Teleported to VILLAGE! You have 3 minutes before returning.", last(steve));
        Location there = steve.getLocation();
        assertEquals(overworld, there.getWorld());
        assertEquals(overworld.getHighestBlockYAt(there.getBlockX(), there.getBlockZ()) + 1, there.getY());
        assertEquals(-1, slotOf(steve, Material.IRON_DOOR));
        // Three minutes is 180 × 20 = 3600 ticks. After 3599 ticks the player is still away, and
        // the 3600th tick pulls them back.
        server.tick(180 * 20 - 1);
        assertEquals(overworld, steve.getWorld());
        server.tick(1);
        assertEquals(returnPoint, steve.getLocation());
        assertEquals("Time's up! The door connection shatters and pulls you back.", last(steve));

        useDoor(steve, "VILLAGE");
        run(steve, "onespawner return");
        assertEquals(returnPoint, steve.getLocation());
        assertEquals("The door connection shatters as you return safely!", last(steve));
        // Returning by command cancelled the timer, so a full 3600 ticks later the player is still
        // in the overworld.
        steve.teleport(new Location(overworld, 0, 64, 0));
        server.tick(180 * 20);
        assertEquals(overworld, steve.getWorld());

        steve.teleport(island);
        // After entering the nether void, a FORTRESS door leads to world_nether and lands at y 64.
        fire(new PlayerPortalEvent(steve, island));
        useDoor(steve, "FORTRESS");
        assertEquals(world("world_nether"), steve.getWorld());
        assertEquals(64, steve.getLocation().getY());
    }

    @Test
    void doorRefusesOutsideTheVoidUnknownTypesAndStructuresOutOfRange() throws Exception {
        Player steve = server.join("Steve");
        steve.teleport(new Location(world("world"), 0, 64, 0));
        useDoor(steve, "VILLAGE");
        assertEquals("You can only use this door from your Onespawner void world!", last(steve));
        // Home brings the player back to the void world for the remaining checks.
        run(steve, "onespawner home");

        steve.getInventory().clear();
        useDoor(steve, "CASTLE");
        assertEquals("Invalid structure destination!", last(steve));

        steve.getInventory().clear();
        // A search radius of zero finds nothing, so the door is kept and the player stays in the
        // void world.
        configure("structure-doors.search-radius-chunks", 0);
        useDoor(steve, "VILLAGE");
        assertEquals("Could not find a nearby VILLAGE within range!", last(steve));
        assertEquals(1, count(steve, Material.IRON_DOOR));
        assertEquals(world("onespawner_void"), steve.getWorld());
    }
}
