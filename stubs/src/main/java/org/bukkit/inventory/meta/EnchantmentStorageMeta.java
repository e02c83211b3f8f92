// Stand-in for Paper's EnchantmentStorageMeta: the meta of an enchanted book, with its stored enchantments.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {
    private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    /**
     * The flag is ignored and true is always returned, while Paper rejects a level above the
     * maximum unless the flag is set.
     */
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) { stored.put(enchantment, level); return true; }
    public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }

    @Override protected List<Object> state() { List<Object> state = new ArrayList<>(super.state()); state.add(stored); return state; }

    @Override public EnchantmentStorageMeta clone() { EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.clone(); copy.stored = new LinkedHashMap<>(stored); return copy; }
}
