// Stand-in for the game's Recipe: a recipe's type, what it displays, and the codec of every recipe kind.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplay;

public interface Recipe<I> {
    Codec<Recipe<?>> CODEC = JsonRecipe.CODEC;

    RecipeType<?> getType();

    List<RecipeDisplay> display();
}
