// Stand-in for JEI's IRecipeType: the type of the recipes a category shows.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();
}
