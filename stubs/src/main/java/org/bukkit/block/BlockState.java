// Stand-in for Paper's BlockState: a block's position at one moment.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {
    private final Location location;

    public BlockState(Location location) { this.location = location; }

    public Location getLocation() { return location.clone(); }
}
