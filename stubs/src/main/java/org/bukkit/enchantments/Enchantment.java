// Stand-in for Paper's Enchantment: a key and a maximum level.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);

    private final NamespacedKey key;
    private final int maxLevel;

    public Enchantment(String key, int maxLevel) { this.key = NamespacedKey.minecraft(key); this.maxLevel = maxLevel; }

    public NamespacedKey getKey() { return key; }
    public int getMaxLevel() { return maxLevel; }

    @Override public String toString() { return key.toString(); }
}
