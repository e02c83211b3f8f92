// Stand-in for Paper's Inventory: numbered slots, with stacking up to 64 when items are added.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;

public class Inventory {
    /**
     * Every item stacks to 64 here, while Paper caps each stack at the item's own max stack size,
     * such as 1 for tools or 16 for ender pearls.
     */
    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) { this.holder = holder; this.slots = new ItemStack[size]; this.title = title; }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return slots.length; }

    /** The stack in the slot, or null when it is empty. */
    public ItemStack getItem(int slot) { ItemStack item = slots[slot]; return item == null || item.getAmount() <= 0 ? null : item; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getType() == Material.AIR ? null : item; }
    public ItemStack[] getContents() { ItemStack[] copy = new ItemStack[slots.length]; for (int i = 0; i < slots.length; i++) copy[i] = getItem(i); return copy; }
    public void clear() { Arrays.fill(slots, null); }

    /** Stacks copies of the items onto similar stacks, then into empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int s = 0; s < slots.length && left > 0; s++) {
                    ItemStack here = getItem(s);
                    if (pass == 0 && here != null && here.isSimilar(items[i]) && here.getAmount() < MAX_STACK) {
                        int moved = Math.min(left, MAX_STACK - here.getAmount());
                        here.setAmount(here.getAmount() + moved);
                        left -= moved;
                    } else if (pass == 1 && here == null) {
                        ItemStack placed = items[i].clone();
                        placed.setAmount(Math.min(left, MAX_STACK));
                        slots[s] = placed;
                        left -= placed.getAmount();
                    }
                }
            }
            if (left > 0) { ItemStack rest = items[i].clone(); rest.setAmount(left); leftover.put(i, rest); }
        }
        return leftover;
    }
}
