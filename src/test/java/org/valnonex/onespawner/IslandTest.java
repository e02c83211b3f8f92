/*
 * Covers island placement and what happens to a player around it. A first join builds a 5×5
 * deepslate platform at y 63 with a spawner core at y 64 and a hidden marker stand. It also hands
 * out the starter blade and records the owner in spawners.yml, and later joins reuse that island.
 * Portals from the void world build a nether core once and afterwards switch between the two
 * cores. Deaths keep everything, and respawn goes to the core of the matching dimension.
 */
package org.valnonex.onespawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class IslandTest extends ServerTestBase {
    @Test
    void firstJoinBuildsAnIslandAndTheNextPlayerGetsTheNextSlot() {
        Player steve = server.join("Steve");
        World voidWorld = world("onespawner_void");
        // The platform spans x and z from -2 to 2 around the core.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) assertEquals(Material.DEEPSLATE_BRICKS, voidWorld.getBlockAt(x, 63, z).getType());
        assertEquals(Material.SPAWNER, voidWorld.getBlockAt(0, 64, 0).getType());
        // The marker is the world's first entity, an invisible marker stand. mobs() in the base
        // class skips armor stands so that this stand is not counted as a mob.
        ArmorStand marker = (ArmorStand) voidWorld.getEntities().get(0);
        assertTrue(marker.isMarker() && !marker.isVisible());
        assertEquals(new Location(voidWorld, 0.5, 65, 0.5), steve.getLocation());
        assertEquals("The Core Shiv", name(steve.getInventory().getItemInMainHand()));
        assertEquals("Welcome to the Void! Punch the Core to begin Wave 1.", last(steve));
        YamlConfiguration spawners = yaml("spawners.yml");
        // Cores are keyed world|x|y|z, and both max and selected start at wave 1.
        assertEquals(steve.getUniqueId().toString(), spawners.getString("spawners.onespawner_void|0|64|0.owner"));
        assertEquals(1, spawners.getInt("spawners.onespawner_void|0|64|0.max"));
        assertEquals(1, spawners.getInt("spawners.onespawner_void|0|64|0.selected"));

        server.join("Alex");
        // The second player's core lies one default spacing, 10000, along x.
        assertEquals(Material.SPAWNER, voidWorld.getBlockAt(10000, 64, 0).getType());

        steve.teleport(new Location(world("world"), 50, 64, 50));
        // A returning player is sent back to his own island without a new one being built, so the
        // file still holds two records.
        server.join("Steve");
        assertEquals(new Location(voidWorld, 0.5, 65, 0.5), steve.getLocation());
        assertEquals(2, yaml("spawners.yml").getConfigurationSection("spawners").getKeys(false).size());
    }

    @Test
    void portalsBuildTheNetherCoreOnceAndLeadBack() {
        Player steve = server.join("Steve");
        World nether = world("onespawner_nether");
        // The nether core position matches dividing by 8 and truncating toward zero: 80.5 / 8 ≈
        // 10.06 gives 10, and -20.5 / 8 ≈ -2.56 gives -2.
        steve.teleport(new Location(world("onespawner_void"), 80.5, 65, -20.5));
        assertTrue(fire(new PlayerPortalEvent(steve, steve.getLocation())).isCancelled());
        assertEquals(Material.SPAWNER, nether.getBlockAt(10, 64, -2).getType());
        // (12, 63, 0) is the platform corner at +2, +2 from the nether core, built of nether
        // bricks.
        assertEquals(Material.NETHER_BRICKS, nether.getBlockAt(12, 63, 0).getType());
        assertEquals(new Location(nether, 10.5, 65, -1.5), steve.getLocation());
        assertEquals("Welcome to the Nether Void! Punch the Spawner to begin Nether Wave 1.", last(steve));
        assertEquals(1, yaml("spawners.yml").getInt("spawners.onespawner_nether|10|64|-2.max"));

        // A portal in the nether void leads back to the overworld core, not to a position scaled
        // from where the player stands.
        fire(new PlayerPortalEvent(steve, steve.getLocation()));
        assertEquals(new Location(world("onespawner_void"), 0.5, 65, 0.5), steve.getLocation());
        assertEquals("Returned to your Overworld Void island.", last(steve));

        // Going through again reuses the recorded nether core. No core appears at (0, 64, 0) even
        // though the portal was used from above it, and the file keeps two records.
        fire(new PlayerPortalEvent(steve, steve.getLocation()));
        assertEquals(new Location(nether, 10.5, 65, -1.5), steve.getLocation());
        assertEquals(Material.AIR, nether.getBlockAt(0, 64, 0).getType());
        assertEquals(2, yaml("spawners.yml").getConfigurationSection("spawners").getKeys(false).size());
    }

    @Test
    void deathKeepsEverythingAndRespawnPicksTheCoreOfTheDimension() {
        Player steve = server.join("Steve");
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.DIRT)));
        // The event held one drop and 7 experience, but the listener keeps inventory and level,
        // clears the drops and sets the experience to 0.
        PlayerDeathEvent death = fire(new PlayerDeathEvent(steve, drops, 7));
        assertTrue(death.getKeepInventory() && death.getKeepLevel());
        assertTrue(death.getDrops().isEmpty());
        assertEquals(0, death.getDroppedExp());
        Location spawn = new Location(world("world"), 0.5, 64, 0.5);
        assertEquals(new Location(world("onespawner_void"), 0.5, 65, 0.5), fire(new PlayerRespawnEvent(steve, spawn)).getRespawnLocation());

        // A death in the nether void, or later in the vanilla Nether, respawns at the nether core.
        // Only a death in the vanilla overworld respawns at the void core.
        fire(new PlayerPortalEvent(steve, steve.getLocation()));
        fire(new PlayerDeathEvent(steve, new ArrayList<>(), 0));
        assertEquals(new Location(world("onespawner_nether"), 0.5, 65, 0.5), fire(new PlayerRespawnEvent(steve, spawn)).getRespawnLocation());

        steve.teleport(new Location(world("world_nether"), 5, 70, 5));
        fire(new PlayerDeathEvent(steve, new ArrayList<>(), 0));
        assertEquals(new Location(world("onespawner_nether"), 0.5, 65, 0.5), fire(new PlayerRespawnEvent(steve, spawn)).getRespawnLocation());
        steve.teleport(new Location(world("world"), 5, 70, 5));
        fire(new PlayerDeathEvent(steve, new ArrayList<>(), 0));
        assertEquals(new Location(world("onespawner_void"), 0.5, 65, 0.5), fire(new PlayerRespawnEvent(steve, spawn)).getRespawnLocation());
    }
}
