// Stand-in for Paper's ArmorStand: keeps the display flags it is given.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    private boolean visible = true, marker, gravity = true, small, glowing, invulnerable;

    public ArmorStand(Location location) { super(EntityType.ARMOR_STAND, location); }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public void setSmall(boolean small) { this.small = small; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
}
