// Stand-in for Paper's ClickType: how a slot was clicked.
package org.bukkit.event.inventory;

/**
 * Paper has more kinds, such as MIDDLE and DROP, which this stub lacks.
 */
public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, NUMBER_KEY, DOUBLE_CLICK, SWAP_OFFHAND;

    public boolean isShiftClick() { return this == SHIFT_LEFT || this == SHIFT_RIGHT; }
}
