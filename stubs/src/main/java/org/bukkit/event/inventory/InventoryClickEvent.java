// Stand-in for Paper's InventoryClickEvent: a click on one slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, ClickType click) { this.view = view; this.clicked = clicked; this.slot = slot; this.click = click; }

    public InventoryView getView() { return view; }
    public Player getWhoClicked() { return view.getPlayer(); }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public ItemStack getCursor() { return view.getCursor(); }
    /**
     * A null clicked inventory, as for a click outside the window, throws here, while Bukkit
     * returns null.
     */
    public ItemStack getCurrentItem() { return clicked.getItem(slot); }
}
