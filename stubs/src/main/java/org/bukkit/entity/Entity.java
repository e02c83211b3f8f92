// Stand-in for Paper's Entity: a type, a place, a UUID and persistent data.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private final EntityType type;
    private final UUID uuid;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;

    public Entity(EntityType type, Location location, UUID uuid) { this.type = type; this.location = location.clone(); this.uuid = uuid; }
    public Entity(EntityType type, Location location) { this(type, location, UUID.randomUUID()); }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Paper can refuse a teleport and return false; this stub always moves the entity and returns
     * true.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }

    /** Takes the entity out of its world, as despawning or the void does. */
    public void remove() { getWorld().removeEntity(this); }
}
