/*
 * Exercises the Mystery Event Matrix GUI opened by /onespawner matrix. A spawn egg goes on
 * pedestal slot 13, and buttons set the target wave, the mob amount and the dimension toggles.
 * Slot 49 launches it as an event that replaces the chosen wave's mobs, which the wave overview
 * shows as ???. Slot 45 clears all events. Launching or closing gives the egg back. Clicks on the
 * frame and shift-clicks from the player's inventory are cancelled.
 */
package org.valnonex.onespawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MatrixTest extends ServerTestBase {
    /** Opens the matrix and puts an egg from the player's inventory on the pedestal, as a player would. */
    InventoryView openWithEgg(Player admin, Material egg) {
        // In this view, the player's slot 8 is clicked as raw slot 54 + 8, past the 54-slot top.
        // Picking it up and then clicking 13 moves the egg onto the pedestal.
        admin.getInventory().setItem(8, new ItemStack(egg));
        run(admin, "onespawner matrix");
        InventoryView view = admin.getOpenInventory();
        view.click(54 + 8, ClickType.LEFT);
        view.click(13, ClickType.LEFT);
        return view;
    }

    static String label(Inventory top, int slot) { return name(top.getItem(slot)); }

    @Test
    void launchedEventHidesItsMobInTheChosenWave() {
        Player admin = op("Admin");
        InventoryView view = openWithEgg(admin, Material.CREEPER_SPAWN_EGG);
        Inventory top = view.getTopInventory();
        // Slot 0 is part of the gray pane frame.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top.getItem(0).getType());
        // The defaults are wave 50, 20 mobs and only the overworld on. Their labels sit in slots
        // 21, 30 and 24.
        assertEquals(List.of("Target Wave: 50", "Mob Amount: 20", "Overworld [ON]"), List.of(label(top, 21), label(top, 30), label(top, 24)));
        // Slot 22 raises the wave by 10 (50 → 60) and slot 31 raises the amount by 5 (20 → 25).
        view.click(22, ClickType.LEFT);
        view.click(31, ClickType.LEFT);
        assertEquals(List.of("Target Wave: 60", "Mob Amount: 25"), List.of(label(top, 21), label(top, 30)));
        assertEquals(Material.CREEPER_SPAWN_EGG, top.getItem(13).getType());

        // Launching empties the pedestal and returns the egg to the player. The view closes one
        // tick later.
        view.click(49, ClickType.LEFT);
        assertEquals(1, count(admin, Material.CREEPER_SPAWN_EGG));
        assertNull(top.getItem(13));
        server.tick(1);
        assertNull(admin.getOpenInventory());
        assertEquals("Mystery Event Locked In! CREEPERs are hiding in Wave 60!", last(admin));

        // Setting the island to wave 60 and punching the core starts the event wave: 25 creepers
        // instead of the normal mobs.
        run(admin, "onespawner setwave Admin 60");
        punch(admin);
        assertEquals("Starting MYSTERY EVENT WAVE 60!", last(admin));
        List<LivingEntity> mobs = mobs(admin.getWorld());
        assertEquals(25, mobs.size());
        assertTrue(mobs.stream().allMatch(m -> m.getType() == EntityType.CREEPER));
        admin.setSneaking(true);
        click(admin, Action.RIGHT_CLICK_BLOCK, under(admin));
        // Slot 14 of the overview holds the wave 60 entry, which hides the mob but shows the
        // amount.
        List<String> wave60 = lore(admin.getOpenInventory().getTopInventory().getItem(14));
        assertTrue(wave60.containsAll(List.of("★ MYSTERY EVENT ACTIVE ★", "Mob: ???", "Amount: 25")));

        killAll(admin.getWorld());
        run(admin, "onespawner matrix");
        // Slot 45 clears the events and closes the view. Wave 60 then falls back to its normal 5
        // zombies.
        admin.getOpenInventory().click(45, ClickType.LEFT);
        assertEquals("All active mystery events have been cleared!", last(admin));
        assertNull(admin.getOpenInventory());
        click(admin, Action.RIGHT_CLICK_BLOCK, under(admin));
        assertTrue(lore(admin.getOpenInventory().getTopInventory().getItem(14)).containsAll(List.of("Mob: Zombie", "Amount: 5")));
    }

    @Test
    void pedestalButtonsAndLaunchErrors() {
        Player admin = op("Admin");
        run(admin, "onespawner matrix");
        InventoryView view = admin.getOpenInventory();
        Inventory top = view.getTopInventory();
        view.click(49, ClickType.LEFT);
        assertEquals("You must place a Spawn Egg on the pedestal first!", last(admin));
        // After six presses each of 20 and 29, both values rest at 1 and never reach zero.
        for (int i = 0; i < 6; i++) { view.click(20, ClickType.LEFT); view.click(29, ClickType.LEFT); }
        assertEquals(List.of("Target Wave: 1", "Mob Amount: 1"), List.of(label(top, 21), label(top, 30)));
        // The Nether and End start OFF, so one click turns each ON.
        view.click(33, ClickType.LEFT);
        view.click(42, ClickType.LEFT);
        assertEquals(List.of("The Nether [ON]", "The End [ON]"), List.of(label(top, 33), label(top, 42)));
        assertTrue(view.click(0, ClickType.LEFT).isCancelled());
        assertTrue(view.click(54, ClickType.SHIFT_LEFT).isCancelled());

        view.setCursor(new ItemStack(Material.DIRT));
        assertTrue(view.click(13, ClickType.LEFT).isCancelled());
        assertEquals("Only Spawn Eggs can be placed on the pedestal!", last(admin));
        view.setCursor(new ItemStack(Material.PIG_SPAWN_EGG, 2));
        // A drag that touches any slot besides the pedestal is cancelled. A drag onto 13 alone
        // places the egg.
        assertTrue(view.drag(Set.of(13, 14)).isCancelled());
        assertFalse(view.drag(Set.of(13)).isCancelled());
        assertEquals(Material.PIG_SPAWN_EGG, top.getItem(13).getType());
        // Slots 24, 33 and 42 each flip from ON to OFF, leaving no dimension, so launch refuses.
        for (int slot : List.of(24, 33, 42)) view.click(slot, ClickType.LEFT);
        assertEquals("Overworld [OFF]", label(top, 24));
        view.click(49, ClickType.LEFT);
        assertEquals("You must select at least one Dimension!", last(admin));

        // Closing returns both eggs and drops the settings, so the reopened matrix shows the
        // defaults and an empty pedestal.
        admin.closeInventory();
        assertEquals(2, count(admin, Material.PIG_SPAWN_EGG));
        run(admin, "onespawner matrix");
        Inventory reopened = admin.getOpenInventory().getTopInventory();
        assertEquals(List.of("Target Wave: 50", "Overworld [ON]"), List.of(label(reopened, 21), label(reopened, 24)));
        assertNull(reopened.getItem(13));
    }
}
