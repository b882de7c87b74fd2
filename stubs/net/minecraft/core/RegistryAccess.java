// Stand-in for the game's RegistryAccess: the registries a server or client level reads ids from.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public record RegistryAccess(Registry<Item> items) {
    public static final RegistryAccess BUILT_IN = new RegistryAccess(BuiltInRegistries.ITEM);
}
