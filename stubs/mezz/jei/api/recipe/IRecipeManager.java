// Stand-in for JEI's IRecipeManager: the categories and recipes JEI shows, and hiding recipes at run time.
package mezz.jei.api.recipe;

import java.util.Collection;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

public interface IRecipeManager {
    IRecipeLookup<IRecipeCategory<?>> createRecipeCategoryLookup();

    <T> IRecipeLookup<T> createRecipeLookup(IRecipeType<T> recipeType);

    <T> void hideRecipes(IRecipeType<T> recipeType, Collection<T> recipes);

    <T> void unhideRecipes(IRecipeType<T> recipeType, Collection<T> recipes);
}
