// Stand-in for Paper's PortalCreateEvent: the blocks a new portal would be made of.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.event.Event;

public class PortalCreateEvent extends Event {
    private final List<BlockState> blocks;

    public PortalCreateEvent(List<BlockState> blocks) { this.blocks = blocks; }

    public List<BlockState> getBlocks() { return blocks; }
}
