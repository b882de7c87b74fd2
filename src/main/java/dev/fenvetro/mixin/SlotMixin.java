/*
 * Makes Slot.mayPickup return false for a server player when the slot's container tracks a recipe
 * that the player is not allowed to use. Otherwise the vanilla result stands.
 */
package dev.fenvetro.mixin;

import dev.fenvetro.PermissionStore;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks result-slot pickup for disallowed recipes. Only server players are
 * checked.
 */
@Mixin(Slot.class)
public abstract class SlotMixin {

    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void fenvetro$denyRestrictedResultPickup(Player player, CallbackInfoReturnable<Boolean> cir) {
        // Client-side calls keep the vanilla answer, so only the server's decision gates the
        // pickup.
        if (!(player instanceof ServerPlayer))
            return;
        Slot self = (Slot) (Object) this;
        RecipeHolder<?> recipe = PermissionStore.recipeUsedBy(self.container);
        if (recipe == null)
            return; // vanilla behavior when no recipe tracked
        if (!PermissionStore.isAllowed(player, recipe.id().identifier().toString())) {
            // Returning false from HEAD skips the vanilla check, so the slot refuses the pickup no
            // matter what it would otherwise allow.
            cir.setReturnValue(false);
        }
    }
}
