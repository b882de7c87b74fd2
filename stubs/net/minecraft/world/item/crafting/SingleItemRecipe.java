// Stand-in for the game's SingleItemRecipe: one ingredient to one result (the cooking recipes and
// stonecutting).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.world.item.ItemStack;

public class SingleItemRecipe extends JsonRecipe<SingleRecipeInput> {
    SingleItemRecipe(RecipeType<?> type, JsonObject json, ItemStack result) {
        super(type, json, result);
    }

    public ItemStack assemble(SingleRecipeInput input) {
        return result();
    }
}
