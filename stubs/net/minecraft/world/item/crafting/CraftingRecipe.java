// Stand-in for the game's CraftingRecipe: a crafting-table recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    ItemStack assemble(CraftingInput input);
}
