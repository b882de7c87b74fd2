// Stand-in's own base for the game's JSON codecs of items, ingredients and recipes: reads and writes
// Gson JSON through RegistryOps, looking item ids up in the registry it carries. An unknown id or a bad
// shape gives an error result.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

public abstract class ItemJsonCodec<A> implements Codec<A> {
    public abstract A decode(JsonElement json, Registry<Item> items);

    public abstract JsonElement encode(A value, Registry<Item> items);

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        try {
            return DataResult.success((T) encode(input, items(ops)));
        } catch (RuntimeException exception) {
            return DataResult.error(String.valueOf(exception.getMessage()));
        }
    }

    @Override
    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decode((JsonElement) input, items(ops)));
        } catch (RuntimeException exception) {
            return DataResult.error(String.valueOf(exception.getMessage()));
        }
    }

    private static Registry<Item> items(DynamicOps<?> ops) {
        if (ops instanceof RegistryOps<?> registryOps) {
            return registryOps.registryAccess().items();
        }
        throw new IllegalArgumentException("Item ids can only be read with registry access");
    }

    /** An item id other than air, known to the registry. */
    public static Item item(JsonElement json, Registry<Item> items) {
        if (json == null || !json.isJsonPrimitive()) {
            throw new IllegalArgumentException("Expected an item id, got " + json);
        }
        String id = json.getAsString();
        Item item = items.getOptional(Identifier.parse(id)).orElse(Items.AIR);
        if (item == Items.AIR) {
            throw new IllegalArgumentException("Unknown item '" + id + "'");
        }
        return item;
    }
}
