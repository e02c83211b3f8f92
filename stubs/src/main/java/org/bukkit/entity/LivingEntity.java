// Stand-in for Paper's LivingEntity: attributes (max health 20 within the server's cap of 2048, attack damage 2),
// health, which may not exceed the max health, potion effects and equipment. Damage that brings health to 0 fires
// EntityDeathEvent and drops what is left in its drop list.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Map.of(
            Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(20, 2048), Attribute.GENERIC_ATTACK_DAMAGE, new AttributeInstance(2, 2048)));
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = 20;
    private boolean removeWhenFarAway = true;

    public LivingEntity(EntityType type, Location location) { super(type, location); }
    protected LivingEntity(EntityType type, Location location, UUID uuid) { super(type, location, uuid); }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }
    public void setHealth(double health) {
        double max = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + max);
        this.health = health;
    }
    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public EntityEquipment getEquipment() { return equipment; }
    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }

    /**
     * Unlike Paper, no damage event fires here, and armour, effects and invulnerability time never
     * reduce the amount: health just drops by it, floored at 0.
     */
    public void damage(double amount) {
        if (health <= 0) return;
        health = Math.max(0, health - amount);
        if (health > 0) return;
        remove();
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>(equipment.rollDrops()));
        Bukkit.getPluginManager().callEvent(event);
        event.getDrops().forEach(item -> getWorld().dropItem(getLocation(), item));
    }
}
