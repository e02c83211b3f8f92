// Stand-in for Paper's BlockState: a block's position and type at one moment.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    private final Location location;
    private final Material type;

    public BlockState(Location location, Material type) { this.location = location; this.type = type; }

    public Location getLocation() { return location.clone(); }
    public Material getType() { return type; }
}
