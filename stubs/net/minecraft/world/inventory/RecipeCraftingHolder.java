// Stand-in for the game's RecipeCraftingHolder: a container that remembers the recipe its contents came from.
package net.minecraft.world.inventory;

import net.minecraft.world.item.crafting.RecipeHolder;

public interface RecipeCraftingHolder {
    RecipeHolder<?> getRecipeUsed();

    void setRecipeUsed(RecipeHolder<?> recipe);
}
