// Stand-in for the game's furnace block entity: a container (input 0, fuel 1, output 2) that remembers
// the recipe it cooked.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.RecipeCraftingHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public abstract class AbstractFurnaceBlockEntity implements Container, RecipeCraftingHolder {
    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private RecipeHolder<?> recipeUsed;

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    public RecipeHolder<?> getRecipeUsed() {
        return recipeUsed;
    }

    @Override
    public void setRecipeUsed(RecipeHolder<?> recipe) {
        recipeUsed = recipe;
    }

    /** A mixin target: whether a hopper below may pull the stack out of that slot. */
    public boolean canTakeItemThroughFace(int slotIndex, ItemStack stack, Direction face) {
        // Face and stack are ignored here; the game's furnace also releases input slots, and fuel
        // as buckets.
        return slotIndex == 2;
    }
}
