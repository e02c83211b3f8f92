// Stand-in for Paper's PlayerPortalEvent: a player using a portal from a place.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerEvent {
    private final Location from;

    public PlayerPortalEvent(Player player, Location from) { super(player); this.from = from; }

    public Location getFrom() { return from; }
}
