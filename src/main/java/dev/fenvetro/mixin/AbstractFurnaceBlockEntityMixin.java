package dev.fenvetro.mixin;

import dev.fenvetro.PermissionStore;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hoppers / automated pipes cannot pull from a furnace's output slot when its
 * recipe blocks automated output. Any other automation (item transport from
 * *other* sources into furnaces) is unaffected.
 */
@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class AbstractFurnaceBlockEntityMixin {

    @Inject(method = "canTakeItemThroughFace", at = @At("HEAD"), cancellable = true)
    private void fenvetro$denyAutomatedRestrictedOutput(int slotIndex, ItemStack stack, Direction face,
            CallbackInfoReturnable<Boolean> cir) {
        // Index 2 is the output slot; inputs and fuel stay open to automation.
        if (slotIndex != 2)
            return; // only deny taking OUT from output slot
        // The mixin target is the furnace block entity itself, so this cast yields the furnace's
        // own container.
        Container container = (Container) (Object) this;
        RecipeHolder<?> recipe = PermissionStore.recipeUsedBy(container);
        if (recipe == null)
            return;
        // This check takes no player, so it depends only on the recipe id; returning false stops
        // extraction through every face.
        if (PermissionStore.blocksAutomatedOutput(recipe.id().identifier().toString())) {
            cir.setReturnValue(false);
        }
    }
}
