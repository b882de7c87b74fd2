// Stand-in for the game's Slot: one slot of a menu over a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

public class Slot {
    public final Container container;

    public Slot(Container container) {
        this.container = container;
    }

    /** A mixin target: whether the player may take the stack out. */
    public boolean mayPickup(Player player) {
        return true;
    }
}
