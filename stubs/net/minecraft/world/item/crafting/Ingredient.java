// Stand-in for the game's Ingredient: the items a recipe slot accepts, written as an item id or a list of ids.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemJsonCodec;

public final class Ingredient {
    public static final ItemJsonCodec<Ingredient> CODEC = new ItemJsonCodec<>() {
        @Override
        public Ingredient decode(JsonElement json, Registry<Item> items) {
            List<Item> accepted = new ArrayList<>();
            if (json != null && json.isJsonArray()) {
                json.getAsJsonArray().forEach(id -> accepted.add(ItemJsonCodec.item(id, items)));
            } else {
                // A tag such as "#minecraft:logs" fails here, while the game's Ingredient accepts
                // tags.
                accepted.add(ItemJsonCodec.item(json, items));
            }
            if (accepted.isEmpty()) {
                throw new IllegalArgumentException("An ingredient needs at least one item");
            }
            return new Ingredient(accepted);
        }

        @Override
        public JsonElement encode(Ingredient value, Registry<Item> items) {
            if (value.items.size() == 1) {
                return new JsonPrimitive(items.getKey(value.items.getFirst()).toString());
            }
            JsonArray ids = new JsonArray();
            value.items.forEach(item -> ids.add(items.getKey(item).toString()));
            return ids;
        }
    };

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient of(Item item) {
        return new Ingredient(List.of(item));
    }

    public Stream<Holder<Item>> items() {
        return items.stream().map(Holder::direct);
    }
}
