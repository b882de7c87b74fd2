// Stand-in for the game's ItemStackTemplate: a result stack as recipes write it, {"id", "count"}.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

public record ItemStackTemplate(Holder<Item> item, int count) {
    public static final ItemJsonCodec<ItemStackTemplate> CODEC = new ItemJsonCodec<>() {
        @Override
        public ItemStackTemplate decode(JsonElement json, Registry<Item> items) {
            // Only id and count are read, so an item components field is ignored here, while the
            // game applies components to recipe results.
            JsonObject object = json.getAsJsonObject();
            int count = object.has("count") ? object.get("count").getAsInt() : 1;
            if (count < 1 || count > 99) {
                throw new IllegalArgumentException("Count must be between 1 and 99: " + count);
            }
            return new ItemStackTemplate(ItemJsonCodec.item(object.get("id"), items), count);
        }

        @Override
        public JsonElement encode(ItemStackTemplate value, Registry<Item> items) {
            JsonObject object = new JsonObject();
            object.addProperty("id", items.getKey(value.item().value()).toString());
            if (value.count() != 1) {
                object.addProperty("count", value.count());
            }
            return object;
        }
    };

    public ItemStackTemplate(Item item, int count) {
        this(Holder.direct(item), count);
    }

    public ItemStack create() {
        return new ItemStack(item.value(), count);
    }
}
