// Stand-in for the game's RegistryOps: a data format that also carries the registries, so codecs can
// look up item ids.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

public record RegistryOps<T>(DynamicOps<T> delegate, RegistryAccess registryAccess) implements DynamicOps<T> {
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registryAccess) {
        return new RegistryOps<>(delegate, registryAccess);
    }
}
