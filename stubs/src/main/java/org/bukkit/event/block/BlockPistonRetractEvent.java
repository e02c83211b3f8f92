// Stand-in for Paper's BlockPistonRetractEvent: the blocks a piston's pull moves.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPistonRetractEvent extends Event {
    private final List<Block> blocks;

    public BlockPistonRetractEvent(List<Block> blocks) { this.blocks = blocks; }

    public List<Block> getBlocks() { return blocks; }
}
