/*
 * Keeps JEI's recipe list and ingredient list in step with the hidden id sets held by
 * ClientPayloads. JEI supplies its runtime through onRuntimeAvailable and withdraws it through
 * onRuntimeUnavailable. refreshFromServer snapshots the two sets, and both paths end in
 * reconcileOnClientThread. That method compares the wanted state with what this class has already
 * applied: hiddenRecipes remembers each recipe it hid, and removedStacks remembers each stack copy
 * it removed. A later pass can therefore undo exactly those changes. Reconciliation only runs on
 * the client thread and does nothing until a runtime is present.
 */
package dev.fenvetro.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Applies the client's synchronized hidden recipe and item lists to JEI through its hidden-recipe API.
 *
 * Only explicitly named recipes and items are hidden.
 */
@JeiPlugin
public final class JeiIntegration implements IModPlugin {
    /**
     * Set when JEI's runtime is ready and cleared when it goes away; reconciliation does nothing
     * while it is null.
     */
    private static IJeiRuntime runtime;
    /**
     * Snapshots taken only in refreshFromServer, so a runtime that arrives later reconciles
     * against the last refresh.
     */
    private static Set<String> hiddenItemIds = Set.of();
    private static Set<String> hiddenRecipeIds = Set.of();
    /**
     * Maps an item id to the stack copies this class removed, so exactly those can be re-added
     * once the id leaves the hidden set. Ids with no matching stacks get no entry and are tried
     * again on the next pass.
     */
    private static final Map<String, List<ItemStack>> removedStacks = new HashMap<>();
    /**
     * Maps a key made of the type uid, "|" and the recipe id to each recipe this class hid
     * successfully.
     */
    private static final Map<String, HiddenRecipe> hiddenRecipes = new HashMap<>();

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("fenvetro", "jei");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
        reconcileOnClientThread();
    }

    @Override
    public void onRuntimeUnavailable() {
        // Forgets the runtime and both maps without calling JEI.
        runtime = null;
        removedStacks.clear();
        hiddenRecipes.clear();
    }

    /**
     * Refresh JEI from the client's latest hidden lists. Calls from other threads are deferred to
     * Minecraft's client thread.
     */
    public static void refreshFromServer() {
        hiddenItemIds = ClientPayloads.hiddenItemIds();
        hiddenRecipeIds = ClientPayloads.hiddenRecipeIds();
        reconcileOnClientThread();
    }

    private static void reconcileOnClientThread() {
        Minecraft minecraft = Minecraft.getInstance();
        // A call from another thread is re-posted to the client thread and returns at once.
        if (!minecraft.isSameThread()) {
            minecraft.execute(JeiIntegration::reconcileOnClientThread);
            return;
        }
        IJeiRuntime activeRuntime = runtime;
        if (activeRuntime == null) {
            return;
        }

        Map<String, HiddenRecipe> recipesToHide = recipesToHide(activeRuntime);
        // Iterates over a copy of the keys because entries are removed inside the loop. Example:
        // with A hidden and B now wanted, A is unhidden and forgotten, then B is hidden and
        // recorded.
        for (String key : new HashSet<>(hiddenRecipes.keySet())) {
            if (!recipesToHide.containsKey(key)) {
                unhideRecipe(activeRuntime, hiddenRecipes.remove(key));
            }
        }
        recipesToHide.forEach((key, recipe) -> {
            // A recipe is recorded only when hideRecipe succeeded, so a failed hide is tried again
            // on the next reconciliation.
            if (!hiddenRecipes.containsKey(key) && hideRecipe(activeRuntime, recipe)) {
                hiddenRecipes.put(key, recipe);
            }
        });

        IIngredientManager ingredientManager = activeRuntime.getIngredientManager();

        // Restore the stacks of items that are no longer hidden.
        for (String itemId : new ArrayList<>(removedStacks.keySet())) {
            if (!hiddenItemIds.contains(itemId)) {
                List<ItemStack> restore = removedStacks.remove(itemId);
                if (!restore.isEmpty()) {
                    ingredientManager.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, restore);
                }
            }
        }

        // Read after restoring, then each stack's registry key string is matched against each
        // hidden id. An id already in removedStacks is skipped so its stacks are not removed
        // twice.
        Collection<ItemStack> visibleIngredients = ingredientManager.getAllIngredients(VanillaTypes.ITEM_STACK);
        for (String itemId : hiddenItemIds) {
            if (removedStacks.containsKey(itemId)) {
                continue;
            }
            List<ItemStack> matches = visibleIngredients.stream()
                    .filter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(itemId))
                    .map(ItemStack::copy)
                    .toList();
            if (!matches.isEmpty()) {
                ingredientManager.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, matches);
                removedStacks.put(itemId, matches);
            }
        }
    }

    /**
     * Scans every category's recipes, hidden ones included, and collects those whose identifier is
     * in hiddenRecipeIds.
     */
    private static Map<String, HiddenRecipe> recipesToHide(IJeiRuntime activeRuntime) {
        Map<String, HiddenRecipe> found = new HashMap<>();
        if (hiddenRecipeIds.isEmpty()) {
            return found;
        }
        IRecipeManager recipeManager = activeRuntime.getRecipeManager();
        // includeHidden so recipes this class already hid are still found and stay in the wanted
        // set.
        // Categories are handled as raw types so recipes of any type can be enumerated.
        for (IRecipeCategory category : recipeManager.createRecipeCategoryLookup().includeHidden().get().toList()) {
            IRecipeType type = category.getRecipeType();
            try {
                for (Object recipe : recipeManager.createRecipeLookup(type).includeHidden().get().toList()) {
                    Identifier recipeId = category.getIdentifier(recipe);
                    if (recipeId != null && hiddenRecipeIds.contains(recipeId.toString())) {
                        // Including the type in the key keeps the same recipe id in two categories
                        // as separate entries; putIfAbsent keeps the first object found for each
                        // key.
                        String key = type.getUid() + "|" + recipeId;
                        found.putIfAbsent(key, new HiddenRecipe(type, recipe));
                    }
                }
            } catch (RuntimeException ignored) {
                // Categories whose recipes cannot be enumerated are skipped.
            }
        }
        return found;
    }

    /**
     * Reports success only when JEI accepted the hide without throwing.
     */
    private static boolean hideRecipe(IJeiRuntime activeRuntime, HiddenRecipe hiddenRecipe) {
        try {
            activeRuntime.getRecipeManager().hideRecipes(hiddenRecipe.type(), List.of(hiddenRecipe.recipe()));
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static void unhideRecipe(IJeiRuntime activeRuntime, HiddenRecipe hiddenRecipe) {
        if (hiddenRecipe == null) {
            return;
        }
        try {
            activeRuntime.getRecipeManager().unhideRecipes(hiddenRecipe.type(), List.of(hiddenRecipe.recipe()));
        } catch (RuntimeException ignored) {
            // Recipes JEI refuses to unhide are ignored.
        }
    }

    /**
     * Pairs a raw recipe type with its recipe object, so the same pair can be passed to both
     * hideRecipes and unhideRecipes.
     */
    private record HiddenRecipe(IRecipeType type, Object recipe) {
    }
}
