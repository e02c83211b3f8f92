// Stand-in for Paper's EntityEquipment: armour and main hand, each with the chance it drops on death.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EntityEquipment {
    /**
     * Paper also has an off-hand slot with its own drop chance; this stub has none.
     */
    private static final int HELMET = 0, CHESTPLATE = 1, LEGGINGS = 2, BOOTS = 3, MAIN_HAND = 4;
    private static final Random RANDOM = new Random();

    private final ItemStack[] items = new ItemStack[5];
    private final float[] dropChances = {0.085f, 0.085f, 0.085f, 0.085f, 0.085f};

    public ItemStack getHelmet() { return items[HELMET]; }
    public void setHelmet(ItemStack item) { items[HELMET] = item; }
    public ItemStack getChestplate() { return items[CHESTPLATE]; }
    public void setChestplate(ItemStack item) { items[CHESTPLATE] = item; }
    public ItemStack getLeggings() { return items[LEGGINGS]; }
    public void setLeggings(ItemStack item) { items[LEGGINGS] = item; }
    public ItemStack getBoots() { return items[BOOTS]; }
    public void setBoots(ItemStack item) { items[BOOTS] = item; }
    public ItemStack getItemInMainHand() { return items[MAIN_HAND]; }
    public void setItemInMainHand(ItemStack item) { items[MAIN_HAND] = item; }
    public void setHelmetDropChance(float chance) { dropChances[HELMET] = chance; }
    public void setChestplateDropChance(float chance) { dropChances[CHESTPLATE] = chance; }
    public void setLeggingsDropChance(float chance) { dropChances[LEGGINGS] = chance; }
    public void setBootsDropChance(float chance) { dropChances[BOOTS] = chance; }
    public void setItemInMainHandDropChance(float chance) { dropChances[MAIN_HAND] = chance; }

    /** The pieces that drop on a death, each by its drop chance. */
    public List<ItemStack> rollDrops() {
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0; i < items.length; i++) if (items[i] != null && RANDOM.nextFloat() < dropChances[i]) drops.add(items[i].clone());
        return drops;
    }
}
