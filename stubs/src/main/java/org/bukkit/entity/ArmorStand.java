// Stand-in for Paper's ArmorStand: keeps whether it is visible and a marker; its other display flags change nothing here.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    private boolean visible = true, marker;

    public ArmorStand(Location location) { super(EntityType.ARMOR_STAND, location); }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public void setGravity(boolean gravity) {}
    public void setSmall(boolean small) {}
    public void setGlowing(boolean glowing) {}
    public void setInvulnerable(boolean invulnerable) {}
}
