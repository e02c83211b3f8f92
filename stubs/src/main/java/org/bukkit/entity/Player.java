// Stand-in for Paper's Player: a named living entity with an inventory and an open view. Op status decides
// hasPermission; every message is printed as plain text and kept in order.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean online, op, sneaking;
    private InventoryView openView;

    public Player(String name, UUID uuid, Location location) { super(EntityType.PLAYER, location, uuid); this.name = name; }

    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    /** What this player was told, in order, as plain text. */
    public List<String> getMessages() { return messages; }

    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * This does nothing here; Paper sends the sound to the player's client.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    /** Opens the inventory as the top of a new view, closing the one open before. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(this, top);
        return openView;
    }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() { return openView; }

    /** Fires InventoryCloseEvent; an item left on the cursor goes back into the player's inventory. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        openView = null;
        if (view.getCursor() != null) inventory.addItem(view.getCursor());
    }
}
