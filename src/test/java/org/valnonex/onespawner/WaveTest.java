/*
 * Runs OneSpawner's wave loop end to end on the in-memory server. A player punches their core to
 * start a wave, kills hand out loot and unlock the next wave, and a sneaking right-click on the
 * block under the player opens a paged menu for choosing the wave to farm. Each test joins a
 * player and may jump to a wave with the console command "onespawner setwave". It acts through
 * ServerTestBase helpers such as punch, killAll and click, then checks chat, mobs, dropped items,
 * the inventory and spawners.yml.
 */
package org.valnonex.onespawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class WaveTest extends ServerTestBase {
    /**
     * Wave 1 is a single zombie in Steve's void world, and the punch event comes back cancelled. A
     * mob that is removed rather than killed leaves the wave empty but not cleared, and the next
     * punch treats that as a reset.
     */
    @Test
    void ownersPunchSpawnsTheWaveAndOnlyOnceItIsGone() {
        Player steve = server.join("Steve");
        World voidWorld = steve.getWorld();
        assertTrue(punch(steve).isCancelled());
        assertEquals("Starting Wave 1!", last(steve));
        List<LivingEntity> wave = mobs(voidWorld);
        assertEquals(1, wave.size());
        assertEquals(EntityType.ZOMBIE, wave.get(0).getType());
        // The source tag is the core's world name and block position joined by commas, while
        // spawners.yml keys the same core as "onespawner_void|0|64|0".
        assertEquals("onespawner_void,0,64,0", wave.get(0).getPersistentDataContainer().get(new NamespacedKey("onespawner", "wave_mob_source"), PersistentDataType.STRING));
        assertFalse(wave.get(0).getRemoveWhenFarAway());

        // While any wave mob lives, a punch only reports how many remain and spawns nothing.
        punch(steve);
        assertEquals("Clear the current wave first! (1 left)", last(steve));
        assertEquals(1, mobs(voidWorld).size());

        wave.get(0).remove();
        punch(steve);
        // The reset notice is second to last because the restart message follows it from the same
        // punch.
        assertEquals("The void consumed the last wave. Resetting...", steve.getMessages().get(steve.getMessages().size() - 2));
        assertEquals("Starting Wave 1!", last(steve));
        assertEquals(1, mobs(voidWorld).size());

        Player alex = server.join("Alex");
        // Alex stands where Steve does, so his punch lands on Steve's core; it is refused, still
        // cancelled, and spawns nothing.
        alex.teleport(steve.getLocation());
        assertTrue(punch(alex).isCancelled());
        assertEquals("This is not your Core!", last(alex));
        assertEquals(1, mobs(voidWorld).size());
    }

    /**
     * Wave 10 is a boss wave of 5 mobs with 130 health, Resistance and Speed at amplifier 1 (level
     * II) and full iron gear. The wave 60 boss has 260 health and 3.0 attack damage, and wave 200
     * reaches 2048 health and 21 mobs. An ordinary wave 51 mob has 40 health and no Resistance.
     */
    @Test
    void bossWavesAreArmouredAndTiersScaleHealthAndDamage() {
        Player steve = server.join("Steve");
        run(server.getConsoleSender(), "onespawner setwave Steve 10");
        punch(steve);
        List<LivingEntity> bosses = mobs(steve.getWorld());
        assertEquals(5, bosses.size());
        LivingEntity boss = bosses.get(0);
        assertEquals(130, boss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        assertEquals(130, boss.getHealth());
        assertEquals(1, boss.getPotionEffect(PotionEffectType.RESISTANCE).getAmplifier());
        assertEquals(1, boss.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        EntityEquipment gear = boss.getEquipment();
        assertEquals(List.of(Material.IRON_HELMET, Material.IRON_CHESTPLATE, Material.IRON_LEGGINGS, Material.IRON_BOOTS, Material.IRON_SWORD),
                List.of(gear.getHelmet().getType(), gear.getChestplate().getType(), gear.getLeggings().getType(), gear.getBoots().getType(), gear.getItemInMainHand().getType()));

        // The previous wave must be cleared first, since a punch is refused while its mobs remain.
        killAll(steve.getWorld());
        run(server.getConsoleSender(), "onespawner setwave Steve 60");
        punch(steve);
        LivingEntity tierBoss = mobs(steve.getWorld()).get(0);
        assertEquals(260, tierBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        assertEquals(3.0, tierBoss.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue());

        killAll(steve.getWorld());
        run(server.getConsoleSender(), "onespawner setwave Steve 200");
        punch(steve);
        assertEquals(2048, mobs(steve.getWorld()).get(0).getHealth());
        punch(steve);
        assertEquals("Clear the current wave first! (21 left)", last(steve));

        killAll(steve.getWorld());
        run(server.getConsoleSender(), "onespawner setwave Steve 51");
        punch(steve);
        LivingEntity tierMob = mobs(steve.getWorld()).get(0);
        assertEquals(40, tierMob.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        // getPotionEffect gives null when the effect is absent.
        assertNull(tierMob.getPotionEffect(PotionEffectType.RESISTANCE));
    }

    /**
     * Wave 1's one zombie yields one or two common items, straight into the inventory of Steve as
     * the nearest player. The clear raises both the core's max and selected wave to 2.
     */
    @Test
    void killsGiveLootToTheNearestPlayerAndTheLastKillUnlocksTheNextWave() {
        Player steve = server.join("Steve");
        punch(steve);
        killAll(steve.getWorld());
        int common = count(steve, Material.DIRT) + count(steve, Material.OAK_LOG) + count(steve, Material.OAK_LEAVES);
        assertTrue(common == 1 || common == 2);
        assertTrue(steve.getWorld().getDroppedItems().isEmpty());
        assertEquals("Wave 1 cleared! New Wave Unlocked: 2", last(steve));
        assertEquals(2, yaml("spawners.yml").getInt("spawners.onespawner_void|0|64|0.max"));
        assertEquals(2, yaml("spawners.yml").getInt("spawners.onespawner_void|0|64|0.selected"));
    }

    /**
     * With max-waves at 2 and a rare chance of 1.0, every kill gives a rare drop. Clearing wave 2,
     * the cap, reports a farm instead of an unlock and keeps max at 2.
     */
    @Test
    void maxWavesRareDropsAndDropsWithNobodyNear() throws Exception {
        Player steve = server.join("Steve");
        configure("general.max-waves", 2);
        configure("drop-rates.rare-chance", 1.0);
        punch(steve);
        killAll(steve.getWorld());
        assertTrue(steve.getMessages().stream().anyMatch(m -> m.startsWith("★ RARE DROP: ")));
        int carried = 0;
        // This counts occupied slots, not item amounts.
        for (var item : steve.getInventory().getContents()) if (item != null) carried++;
        assertTrue(carried >= 3);

        punch(steve);
        killAll(steve.getWorld());
        assertEquals("Farmed Wave 2 successfully! Punch core to replay.", last(steve));
        assertEquals(2, yaml("spawners.yml").getInt("spawners.onespawner_void|0|64|0.max"));

        punch(steve);
        // Steve leaves for the overworld, so no player is near the void-world wave when it dies
        // and its loot stays on the ground.
        steve.teleport(new Location(world("world"), 0, 64, 0));
        killAll(world("onespawner_void"));
        assertFalse(world("onespawner_void").getDroppedItems().isEmpty());
    }

    /**
     * At uncommon chance 1.0, wave 44 gives at least 18 enchanted books that each store exactly
     * one enchantment. At wave 95, each diamond item carries unbreaking plus the power enchantment
     * for its kind.
     */
    @Test
    void tierLootIsEnchantedAndEnchantedBooksStoreOneEnchantment() throws Exception {
        Player steve = server.join("Steve");
        configure("drop-rates.uncommon-chance", 1.0);
        run(server.getConsoleSender(), "onespawner setwave Steve 44");
        punch(steve);
        killAll(steve.getWorld());
        assertTrue(count(steve, Material.ENCHANTED_BOOK) >= 18);
        for (ItemStack item : steve.getInventory().getContents()) {
            if (item != null && item.getType() == Material.ENCHANTED_BOOK) assertEquals(1, ((EnchantmentStorageMeta) item.getItemMeta()).getStoredEnchants().size());
        }

        fire(new PlayerPortalEvent(steve, steve.getLocation()));
        run(server.getConsoleSender(), "onespawner setwave Steve 95");
        // Only loot from the wave 95 kills is inspected.
        steve.getInventory().clear();
        punch(steve);
        killAll(steve.getWorld());
        int gear = 0;
        for (ItemStack item : steve.getInventory().getContents()) {
            if (item == null || !item.getType().name().startsWith("DIAMOND_")) continue;
            // matches needs the whole name, so DIAMOND_PICKAXE fails .*_(SWORD|AXE) because K, not
            // _, precedes AXE, and it takes efficiency; DIAMOND_CHESTPLATE matches neither pattern
            // and takes protection.
            String type = item.getType().name(), power = type.matches(".*_(SWORD|AXE)") ? "sharpness" : type.matches(".*_(PICKAXE|SHOVEL)") ? "efficiency" : "protection";
            // Set equality demands exactly these two enchantment keys, namespace stripped, with no
            // third.
            assertEquals(Set.of("unbreaking", power), item.getEnchantments().keySet().stream().map(e -> e.getKey().getKey()).collect(Collectors.toSet()));
            gear++;
        }
        // This keeps the loop from passing when no diamond item dropped at all.
        assertTrue(gear > 0);
    }

    /**
     * Pages hold 45 waves, with wave n at slot (n-1) % 45 of page (n-1) / 45 + 1. Wave 50 is
     * therefore slot 4 of page 2, because 49 / 45 = 1 and 49 % 45 = 4. Slot 45 goes back a page
     * and slot 53 forward.
     */
    @Test
    void waveGuiSelectsAWaveAndPagesThroughWaves() {
        Player steve = server.join("Steve");
        punch(steve);
        killAll(steve.getWorld());
        steve.setSneaking(true);
        assertTrue(click(steve, Action.RIGHT_CLICK_BLOCK, under(steve)).isCancelled());
        InventoryView gui = steve.getOpenInventory();
        assertEquals("Select Farm Wave - Page 1", plain(gui.title()));
        Inventory top = gui.getTopInventory();
        // After wave 1 is cleared only waves 1 and 2 are listed: wave 1 as paper, and wave 2, now
        // selected and highest, as an enchanted book.
        assertEquals(Material.PAPER, top.getItem(0).getType());
        assertEquals(Material.ENCHANTED_BOOK, top.getItem(1).getType());
        assertNull(top.getItem(2));
        assertTrue(lore(top.getItem(0)).containsAll(List.of("Mob: Zombie", "Amount: 1", "- Dirt")));

        // With an item on the cursor, a drag into the menu and a click on raw slot 54, the first
        // slot of Steve's own inventory below the 54-slot menu, are both cancelled.
        gui.setCursor(new ItemStack(Material.DIRT));
        assertTrue(gui.drag(Set.of(3)).isCancelled());
        assertTrue(gui.click(54, ClickType.LEFT).isCancelled());
        assertTrue(gui.click(0, ClickType.LEFT).isCancelled());
        assertEquals("Selected Wave changed to: 1", last(steve));
        // The menu closes on a later tick, not during the click, so the server must tick before
        // the view is gone.
        server.tick(1);
        assertNull(steve.getOpenInventory());
        steve.setSneaking(false);
        punch(steve);
        assertEquals("Starting Wave 1!", last(steve));
        killAll(steve.getWorld());

        run(server.getConsoleSender(), "onespawner setwave Steve 50");
        steve.setSneaking(true);
        // The menu opens on page 2, the page holding wave 50, which was set just before.
        click(steve, Action.RIGHT_CLICK_BLOCK, under(steve));
        Inventory page2 = steve.getOpenInventory().getTopInventory();
        assertEquals("Select Farm Wave - Page 2", plain(steve.getOpenInventory().title()));
        assertEquals("Wave 46", name(page2.getItem(0)));
        assertEquals("Wave 50", name(page2.getItem(4)));
        assertEquals(Material.ARROW, page2.getItem(45).getType());
        steve.getOpenInventory().click(45, ClickType.LEFT);
        server.tick(1);
        Inventory page1 = steve.getOpenInventory().getTopInventory();
        assertEquals("Wave 45", name(page1.getItem(44)));
        // The first page has no previous-page arrow.
        assertNull(page1.getItem(45));
        steve.getOpenInventory().click(53, ClickType.LEFT);
        server.tick(1);
        assertEquals("Select Farm Wave - Page 2", plain(steve.getOpenInventory().title()));
    }
}
