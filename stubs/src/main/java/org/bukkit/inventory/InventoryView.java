// Stand-in for Paper's InventoryView: an open top inventory above the player's own, and the cursor.
// click and drag are the host's side: they fire the events and, unless cancelled, move items as the game does.
package org.bukkit.inventory;

import java.util.Set;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public class InventoryView {
    private final Player player;
    private final Inventory top;
    private ItemStack cursor;

    public InventoryView(Player player, Inventory top) { this.player = player; this.top = top; }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public Component title() { return top.title; }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = item; }

    private Inventory inventoryAt(int rawSlot) { return rawSlot < top.getSize() ? top : getBottomInventory(); }
    private int slotAt(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }

    /** A click on a raw slot (top slots first, then the player's); uncancelled, it swaps cursor and slot. */
    public InventoryClickEvent click(int rawSlot, ClickType type) {
        Inventory inventory = inventoryAt(rawSlot);
        int slot = slotAt(rawSlot);
        InventoryClickEvent event = new InventoryClickEvent(this, inventory, slot, type);
        Bukkit.getPluginManager().callEvent(event);
        // Every click type, shift-clicks included, just swaps here, while the game moves a
        // shift-clicked stack into the other inventory.
        if (!event.isCancelled()) { ItemStack taken = inventory.getItem(slot); inventory.setItem(slot, cursor); cursor = taken; }
        return event;
    }

    /** A drag of the cursor over raw slots; uncancelled, the cursor stack is split evenly over them. */
    public InventoryDragEvent drag(Set<Integer> rawSlots) {
        InventoryDragEvent event = new InventoryDragEvent(this, cursor, rawSlots);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;
        int each = cursor.getAmount() / rawSlots.size();
        // A slot's old item is overwritten, while the game adds to a matching stack already there.
        for (int raw : rawSlots) { ItemStack part = cursor.clone(); part.setAmount(each); inventoryAt(raw).setItem(slotAt(raw), part); }
        cursor.setAmount(cursor.getAmount() - each * rawSlots.size());
        if (cursor.getAmount() == 0) cursor = null;
        return event;
    }
}
