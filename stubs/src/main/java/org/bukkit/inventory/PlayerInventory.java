// Stand-in for Paper's PlayerInventory: 36 slots, one of them held in the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    /**
     * Only 36 slots, with no armor or offhand, while Paper's player inventory has 41.
     */
    public PlayerInventory() { super(null, 36, null); }

    public ItemStack getItemInMainHand() { ItemStack held = getItem(heldSlot); return held != null ? held : new ItemStack(Material.AIR); }
    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }
}
