// Stand-in for the game's AbstractContainerMenu: the slots of an open inventory screen on the server.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    private final List<Slot> slots = new ArrayList<>();

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Sends the slots' contents to the client, which the stand-in has no need of. */
    public void broadcastChanges() {
    }

    /** A mixin target: a click on a slot, including number-key swaps and shift-clicks. */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
    }
}
