// Stand-in for the game's CraftingMenu: the crafting table's result slot (0) and 3x3 grid.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class CraftingMenu extends AbstractContainerMenu {
    public CraftingMenu() {
        addSlot(new Slot(new ResultContainer()));
    }

    /** A mixin target: a shift-click on a slot. */
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        return ItemStack.EMPTY;
    }

    /** A mixin target: the grid changed and the result is worked out again. */
    protected static void slotChangedCraftingGrid(AbstractContainerMenu menu, ServerLevel level, Player player,
            CraftingContainer craftSlots, ResultContainer resultSlots, RecipeHolder<CraftingRecipe> recipeHint) {
    }
}
