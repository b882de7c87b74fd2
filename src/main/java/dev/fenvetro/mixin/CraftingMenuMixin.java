/*
 * Two hooks enforce the recipe permissions on the crafting table. The quickMoveStack hook stops
 * shift-clicks on the result slot when the result container's tracked recipe is disallowed. The
 * slotChangedCraftingGrid hook runs at TAIL, after vanilla has computed the new result, and clears
 * that result if the player may not use its recipe. Because the result recipe is cleared there,
 * later lookups through getRecipeUsed find none.
 */
package dev.fenvetro.mixin;

import dev.fenvetro.PermissionStore;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Crafting table restrictions:
 *   - shift-click denial of the result slot
 *   - clearing the result when the grid matches a disallowed recipe
 */
@Mixin(CraftingMenu.class)
public abstract class CraftingMenuMixin {

    /**
     * Block shift-click result extraction for disallowed recipes.
     */
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void fenvetro$denyRestrictedShiftCraft(Player player, int slotIndex,
            CallbackInfoReturnable<ItemStack> cir) {
        if (!(player instanceof ServerPlayer) || slotIndex != 0)
            return;
        AbstractContainerMenu self = (AbstractContainerMenu) (Object) this;
        Slot slot = self.getSlot(slotIndex);
        if (!(slot.container instanceof ResultContainer rc))
            return;
        RecipeHolder<?> recipe = rc.getRecipeUsed();
        if (recipe == null)
            return;
        if (!PermissionStore.isAllowed(player, recipe.id().identifier().toString())) {
            // Setting the return value at HEAD skips the vanilla body, so the empty stack is
            // returned and no items are moved.
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }

    /**
     * For a disallowed recipe, empties result slot 0, forgets the recipe and
     * sends the changes to the client.
     */
    @Inject(method = "slotChangedCraftingGrid", at = @At("TAIL"))
    private static void fenvetro$enforceRecipeAllowlist(
            AbstractContainerMenu menu, ServerLevel level, Player player,
            CraftingContainer craftSlots, ResultContainer resultSlots,
            RecipeHolder<CraftingRecipe> recipeHint, CallbackInfo ci) {
        // The recipe stored on the result container is preferred, and the hint is used only when
        // none is stored. If both are null, nothing is changed.
        RecipeHolder<?> recipe = resultSlots.getRecipeUsed();
        if (recipe == null)
            recipe = recipeHint;

        if (recipe != null && !PermissionStore.isAllowed(player, recipe.id().identifier().toString())) {
            // The item and the recipe are both cleared so that the pickup and shift-click checks
            // find no recipe for this slot.
            resultSlots.setItem(0, ItemStack.EMPTY);
            resultSlots.setRecipeUsed(null);
            // Without this broadcast, the client could keep showing the removed result until
            // another change is synced.
            menu.broadcastChanges();
        }
    }
}
