/*
 * Checks that the core and its arena in the void world resist players, explosions, endermen,
 * pistons and portal frames, while the same actions still work in the vanilla overworld. The
 * second test covers the anti-exploit rules. Beds explode when entered outside the void worlds,
 * and respawn anchors explode on right-click in the vanilla Nether. Both rules switch off through
 * config.yml.
 */
package org.valnonex.onespawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTestBase {
    /**
     * The list is mutable because the explosion listeners remove entries from blockList(), which
     * an immutable List.of could not allow.
     */
    static List<Block> blocks(Block... blocks) { return new ArrayList<>(List.of(blocks)); }

    @Test
    void coreBlocksExplosionsEndermenPistonsAndPortalsAreStopped() {
        Player steve = server.join("Steve");
        World voidWorld = world("onespawner_void"), overworld = world("world");
        Block core = voidWorld.getBlockAt(0, 64, 0), stone = overworld.getBlockAt(0, 10, 0);
        // A lone nether brick block 40 blocks from the core, outside the 5×5 platform, is
        // protected as well.
        voidWorld.setType(40, 64, 0, Material.NETHER_BRICKS);
        for (Block b : List.of(core, voidWorld.getBlockAt(1, 63, 1), voidWorld.getBlockAt(40, 64, 0))) {
            assertTrue(fire(new BlockBreakEvent(b, steve)).isCancelled());
            assertEquals("The core arena blocks cannot be broken!", last(steve));
        }
        // Breaking stone in the vanilla overworld is still allowed.
        assertFalse(fire(new BlockBreakEvent(stone, steve)).isCancelled());

        // Explosions in the void world lose their protected blocks from the list, while overworld
        // lists keep their one block.
        assertTrue(fire(new EntityExplodeEvent(new Location(voidWorld, 3, 64, 3), blocks(core))).blockList().isEmpty());
        assertEquals(1, fire(new EntityExplodeEvent(new Location(overworld, 0, 10, 0), blocks(stone))).blockList().size());
        assertTrue(fire(new BlockExplodeEvent(voidWorld.getBlockAt(3, 64, 3), blocks(core))).blockList().isEmpty());
        assertEquals(1, fire(new BlockExplodeEvent(stone, blocks(stone))).blockList().size());

        Location there = new Location(voidWorld, 3, 64, 3);
        // Only endermen are stopped, and only in the void world. A zombie changing the core goes
        // through.
        assertTrue(fire(new EntityChangeBlockEvent(voidWorld.spawnEntity(there, EntityType.ENDERMAN), core)).isCancelled());
        assertFalse(fire(new EntityChangeBlockEvent(voidWorld.spawnEntity(there, EntityType.ZOMBIE), core)).isCancelled());
        assertFalse(fire(new EntityChangeBlockEvent(overworld.spawnEntity(there, EntityType.ENDERMAN), stone)).isCancelled());

        // A piston move is cancelled when any moved block is protected, even if the other blocks
        // are ordinary stone.
        assertTrue(fire(new BlockPistonExtendEvent(blocks(stone, core))).isCancelled());
        assertTrue(fire(new BlockPistonRetractEvent(blocks(core))).isCancelled());
        assertFalse(fire(new BlockPistonExtendEvent(blocks(stone))).isCancelled());
        assertFalse(fire(new BlockPistonRetractEvent(blocks(stone))).isCancelled());

        // A portal whose blocks include the core is refused. One made of other void-world blocks
        // is allowed.
        assertTrue(fire(new PortalCreateEvent(List.of(voidWorld.getBlockAt(0, 65, 0).getState(), core.getState()))).isCancelled());
        assertFalse(fire(new PortalCreateEvent(List.of(voidWorld.getBlockAt(5, 64, 5).getState()))).isCancelled());
    }

    @Test
    void bedsAndAnchorsExplodeOnlyOutsideTheVoidWorlds() throws Exception {
        Player steve = server.join("Steve");
        World overworld = world("world");
        steve.teleport(new Location(overworld, 5, 64, 5));
        Block bed = overworld.getBlockAt(5, 64, 5);
        bed.setType(Material.RED_BED);
        // Entering an overworld bed is cancelled and the bed explodes. Y 64 and y 60 become air,
        // while y 58 is still stone, which bounds the crater's depth.
        assertTrue(fire(new PlayerBedEnterEvent(steve, bed)).isCancelled());
        assertEquals(Material.AIR, bed.getType());
        assertEquals(Material.AIR, overworld.getBlockAt(5, 60, 5).getType());
        assertEquals(Material.STONE, overworld.getBlockAt(5, 58, 5).getType());
        assertEquals("Beds destabilize and explode outside the Void!", last(steve));

        Block voidBed = world("onespawner_void").getBlockAt(1, 65, 1);
        voidBed.setType(Material.RED_BED);
        // Home puts the player in the void world, where beds work normally.
        run(steve, "onespawner home");
        assertFalse(fire(new PlayerBedEnterEvent(steve, voidBed)).isCancelled());
        assertEquals(Material.RED_BED, voidBed.getType());

        World vanillaNether = world("world_nether");
        steve.teleport(new Location(vanillaNether, 0, 64, 0));
        Block anchor = vanillaNether.getBlockAt(0, 64, 1);
        anchor.setType(Material.RESPAWN_ANCHOR);
        // Only a right-click triggers the anchor rule; a left-click goes through.
        assertFalse(click(steve, Action.LEFT_CLICK_BLOCK, anchor).isCancelled());
        assertTrue(click(steve, Action.RIGHT_CLICK_BLOCK, anchor).isCancelled());
        assertEquals(Material.AIR, anchor.getType());
        assertEquals("Respawn anchors are unstable and explode in the vanilla Nether!", last(steve));
        // Onespawner_nether and the overworld keep their anchors, so the rule applies only in the
        // vanilla Nether.
        for (World safe : List.of(world("onespawner_nether"), overworld)) {
            Block kept = safe.getBlockAt(0, 70, 1);
            kept.setType(Material.RESPAWN_ANCHOR);
            steve.teleport(new Location(safe, 0, 70, 0));
            assertFalse(click(steve, Action.RIGHT_CLICK_BLOCK, kept).isCancelled());
            assertEquals(Material.RESPAWN_ANCHOR, kept.getType());
        }

        // With both flags false after the reload, the same anchor and bed are used without harm.
        configure("anti-exploit.bed-explosion", false);
        configure("anti-exploit.anchor-explosion", false);
        steve.teleport(new Location(vanillaNether, 0, 64, 0));
        anchor.setType(Material.RESPAWN_ANCHOR);
        assertFalse(click(steve, Action.RIGHT_CLICK_BLOCK, anchor).isCancelled());
        steve.teleport(new Location(overworld, 5, 64, 5));
        bed.setType(Material.RED_BED);
        assertFalse(fire(new PlayerBedEnterEvent(steve, bed)).isCancelled());
        assertEquals(Material.RED_BED, bed.getType());
    }
}
