// Stand-in for JEI's IRecipeCategory: one tab of recipes, and the id of each recipe in it.
package mezz.jei.api.recipe.category;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.resources.Identifier;

public interface IRecipeCategory<T> {
    IRecipeType<T> getRecipeType();

    Identifier getIdentifier(T recipe);
}
