// Stand-in for Paper's PotionEffectType: the effects OneSpawner gives bosses.
package org.bukkit.potion;

public enum PotionEffectType { RESISTANCE, SPEED }
