// Stand-in for Paper's ItemStack: a material, an amount and item meta. getItemMeta gives a copy that
// setItemMeta applies. In YAML a stack is a map marked "==" with its type, amount and plain display name.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy of this stack's meta; enchanted books get EnchantmentStorageMeta. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : type == Material.ENCHANTED_BOOK ? new EnchantmentStorageMeta() : new ItemMeta(); }
    public boolean setItemMeta(ItemMeta newMeta) { meta = newMeta == null ? null : newMeta.clone(); return true; }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) { ItemMeta changed = getItemMeta(); changed.addEnchant(enchantment, level, true); meta = changed; }
    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }

    /** Same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) { return other != null && other.type == type && Objects.equals(other.meta, meta); }

    @Override public ItemStack clone() {
        try { ItemStack copy = (ItemStack) super.clone(); copy.meta = meta == null ? null : meta.clone(); return copy; }
        catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public String toString() { return amount + "x " + type + (meta != null && meta.hasDisplayName() ? " \"" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "\"" : ""); }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", ItemStack.class.getName());
        map.put("type", type.name());
        map.put("amount", amount);
        // Only the plain display name of the meta is written, so lore, enchantments, flags and
        // persistent data are lost on a round trip, while Paper serializes the whole meta.
        if (meta != null && meta.hasDisplayName()) map.put("name", PlainTextComponentSerializer.plainText().serialize(meta.displayName()));
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.get("name") instanceof String name) { ItemMeta named = item.getItemMeta(); named.displayName(Component.text(name)); item.setItemMeta(named); }
        return item;
    }
}
