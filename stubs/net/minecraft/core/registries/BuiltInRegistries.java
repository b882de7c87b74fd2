// Stand-in for the game's BuiltInRegistries: the item and recipe type registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<RecipeType<?>> RECIPE_TYPE = new Registry<>();

    static {
        // Filling the registries here means whichever class is touched first, they are never empty.
        Items.bootstrap();
        RecipeType.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
