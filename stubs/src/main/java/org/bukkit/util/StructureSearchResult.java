// Stand-in for Paper's StructureSearchResult: where a structure was found.
package org.bukkit.util;

import org.bukkit.Location;

public class StructureSearchResult {
    private final Location location;

    public StructureSearchResult(Location location) { this.location = location; }

    public Location getLocation() { return location; }
}
