// Stand-in for the game's RecipeType: the recipe kinds, registered as "minecraft:<name>".
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    public static final RecipeType<SingleItemRecipe> SMELTING = register("smelting");
    public static final RecipeType<SingleItemRecipe> BLASTING = register("blasting");
    public static final RecipeType<SingleItemRecipe> SMOKING = register("smoking");
    public static final RecipeType<SingleItemRecipe> CAMPFIRE_COOKING = register("campfire_cooking");
    public static final RecipeType<SingleItemRecipe> STONECUTTING = register("stonecutting");
    public static final RecipeType<Recipe<?>> SMITHING = register("smithing");

    private RecipeType() {
    }

    /** Loads this class, which fills the recipe type registry. */
    public static void bootstrap() {
    }

    /** The type of a single-item recipe, whose type ids are the recipe type ids. */
    static RecipeType<?> byRecipeTypeId(String id) {
        return BuiltInRegistries.RECIPE_TYPE.getOptional(Identifier.parse(id)).orElseThrow();
    }

    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return BuiltInRegistries.RECIPE_TYPE.register(Identifier.fromNamespaceAndPath("minecraft", name), new RecipeType<>());
    }
}
