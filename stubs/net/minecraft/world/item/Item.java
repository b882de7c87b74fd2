// Stand-in for the game's Item: an item kind, named after its registry id.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
    /** "minecraft:oak_planks" reads "Oak Planks". */
    public Component getName(ItemStack stack) {
        String path = BuiltInRegistries.ITEM.getKey(this).path();
        return Component.literal(Arrays.stream(path.split("_"))
                .map(word -> word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }
}
