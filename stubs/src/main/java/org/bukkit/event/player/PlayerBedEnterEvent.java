// Stand-in for Paper's PlayerBedEnterEvent.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBedEnterEvent extends PlayerEvent {
    private final Block bed;

    public PlayerBedEnterEvent(Player player, Block bed) { super(player); this.bed = bed; }

    public Block getBed() { return bed; }
}
