// Stand-in for the game's SingleRecipeInput: the one stack a single-item recipe takes.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) {
}
