/*
 * Stops a menu click before vanilla handles it when the clicked slot belongs to a container that
 * tracks a recipe the server player is not allowed to use. Clicks that cannot be resolved to a
 * slot, or that have no tracked recipe, fall through to vanilla.
 */
package dev.fenvetro.mixin;

import dev.fenvetro.PermissionStore;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks clicks (including hotbar number-key swaps) on slots whose container
 * tracks a disallowed recipe. Only server players are checked.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin {

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void fenvetro$denyRestrictedOutputClick(int slotIndex, int buttonNum,
            ContainerInput containerInput, Player player, CallbackInfo ci) {
        // Client-side players are not checked, and negative indices name no slot, so both are left
        // to vanilla.
        if (!(player instanceof ServerPlayer) || slotIndex < 0)
            return;
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        Slot slot;
        try {
            // An index past the end of the menu's slot list throws here; that click is passed
            // through instead of failing inside the injector.
            slot = menu.getSlot(slotIndex);
        } catch (IndexOutOfBoundsException ignored) {
            return;
        }
        RecipeHolder<?> recipe = PermissionStore.recipeUsedBy(slot.container);
        if (recipe == null)
            return;
        if (!PermissionStore.isAllowed(player, recipe.id().identifier().toString())) {
            // Cancelling at HEAD skips the whole vanilla click, so no item moves.
            ci.cancel();
        }
    }
}
