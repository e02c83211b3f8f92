// Stand-in for Paper's AttributeInstance: an attribute's base value, and its value held within the attribute's maximum.
package org.bukkit.attribute;

public class AttributeInstance {
    private double baseValue;
    private final double max;

    public AttributeInstance(double baseValue, double max) { this.baseValue = baseValue; this.max = max; }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }
    /**
     * No modifiers apply here, unlike Paper: only the base value, capped.
     */
    public double getValue() { return Math.min(baseValue, max); }
}
