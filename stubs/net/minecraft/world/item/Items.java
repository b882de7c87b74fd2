// Stand-in for the game's Items: air and the items that the built-in vanilla recipes name.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");

    static {
        // Only these items exist here; every other game item id decodes as unknown.
        List.of("stick", "coal", "torch", "oak_log", "oak_planks", "crafting_table", "raw_iron", "iron_ingot",
                "beef", "cooked_beef", "stone", "stone_bricks", "diamond", "diamond_sword", "netherite_ingot",
                "netherite_upgrade_smithing_template", "netherite_sword", "shulker_box", "black_dye",
                "black_shulker_box").forEach(Items::register);
    }

    private Items() {
    }

    /** Loads this class, which fills the item registry. */
    public static void bootstrap() {
    }

    private static Item register(String name) {
        return BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", name), new Item());
    }
}
