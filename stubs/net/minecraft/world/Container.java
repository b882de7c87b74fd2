// Stand-in for the game's Container: something that holds item stacks in numbered slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    void setItem(int slot, ItemStack stack);
}
