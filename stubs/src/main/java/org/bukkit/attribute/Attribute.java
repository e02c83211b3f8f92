// Stand-in for Paper's Attribute: the two attributes OneSpawner scales.
package org.bukkit.attribute;

public enum Attribute { GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE }
