// Stand-in for JEI's runtime: one category for each recipe type of the server's loaded recipes, one
// ingredient stack for each item, and a record of the recipes hidden and the items removed at run time.
package mezz.jei.library.runtime;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Stream;

import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Unlike JEI, where the runtime and its managers are separate objects and categories come from
 * plugins, this stub is its own ingredient and recipe manager and makes one category per recipe
 * type loaded.
 */
public final class JeiRuntime implements IJeiRuntime, IIngredientManager, IRecipeManager {
    private record Type(Identifier getUid) implements IRecipeType<RecipeHolder<?>> {
    }

    private record Category(Type getRecipeType) implements IRecipeCategory<RecipeHolder<?>> {
        @Override
        public Identifier getIdentifier(RecipeHolder<?> recipe) {
            return recipe.id().identifier();
        }
    }

    private record Lookup<T>(Supplier<Stream<T>> all, Supplier<Stream<T>> shown, boolean hidden) implements IRecipeLookup<T> {
        @Override
        public IRecipeLookup<T> includeHidden() {
            return new Lookup<>(all, shown, true);
        }

        @Override
        public Stream<T> get() {
            return (hidden ? all : shown).get();
        }
    }

    private final Supplier<Collection<RecipeHolder<?>>> recipes;
    private final Set<String> hiddenRecipes = new TreeSet<>();
    private final Set<String> removedItems = new TreeSet<>();

    /** JEI reads the recipes as they are now each time it is asked. */
    public JeiRuntime(Supplier<Collection<RecipeHolder<?>>> recipes) {
        this.recipes = recipes;
    }

    /** The ids of the recipes hidden now. */
    public Set<String> hiddenRecipes() {
        return Set.copyOf(hiddenRecipes);
    }

    /** The ids of the items whose stacks are removed from the ingredient list now. */
    public Set<String> removedItems() {
        return Set.copyOf(removedItems);
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType) {
        // The ingredient type is ignored: item stacks come back for any type asked, where JEI
        // gives the ingredients of that type.
        return (Collection<V>) BuiltInRegistries.ITEM.stream()
                .filter(item -> item != Items.AIR && !removedItems.contains(BuiltInRegistries.ITEM.getKey(item).toString()))
                .map(ItemStack::new)
                .toList();
    }

    @Override
    public <V> void addIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        ingredients.forEach(stack -> removedItems.remove(itemId(stack)));
    }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        ingredients.forEach(stack -> removedItems.add(itemId(stack)));
    }

    @Override
    public IRecipeLookup<IRecipeCategory<?>> createRecipeCategoryLookup() {
        Supplier<Stream<IRecipeCategory<?>>> categories = () -> recipes.get().stream()
                .map(holder -> BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType()))
                .distinct()
                .map(id -> new Category(new Type(id)));
        // Both suppliers are the same, so includeHidden never changes the categories found.
        return new Lookup<>(categories, categories, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> IRecipeLookup<T> createRecipeLookup(IRecipeType<T> recipeType) {
        Supplier<Stream<T>> all = () -> (Stream<T>) recipes.get().stream()
                .filter(holder -> BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType()).equals(recipeType.getUid()));
        Supplier<Stream<T>> shown = () -> all.get().filter(recipe -> !hiddenRecipes.contains(recipeId(recipe)));
        return new Lookup<>(all, shown, false);
    }

    @Override
    public <T> void hideRecipes(IRecipeType<T> recipeType, Collection<T> recipes) {
        recipes.forEach(recipe -> hiddenRecipes.add(recipeId(recipe)));
    }

    @Override
    public <T> void unhideRecipes(IRecipeType<T> recipeType, Collection<T> recipes) {
        recipes.forEach(recipe -> hiddenRecipes.remove(recipeId(recipe)));
    }

    private static String recipeId(Object recipe) {
        return ((RecipeHolder<?>) recipe).id().identifier().toString();
    }

    private static String itemId(Object stack) {
        return BuiltInRegistries.ITEM.getKey(((ItemStack) stack).getItem()).toString();
    }
}
