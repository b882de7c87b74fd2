// Stand-in for the game's recipe classes and their codec: a recipe is kept as the JSON it was read from,
// after that JSON is checked against the game's form for its "type". Encoding gives that JSON back.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemJsonCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public class JsonRecipe<I> implements Recipe<I> {
    public static final ItemJsonCodec<Recipe<?>> CODEC = new ItemJsonCodec<>() {
        @Override
        public Recipe<?> decode(JsonElement json, Registry<Item> items) {
            JsonObject recipe = json.getAsJsonObject();
            String type = Identifier.parse(require(recipe, "type").getAsString()).toString();
            ItemStack result = ItemStackTemplate.CODEC.decode(require(recipe, "result"), items).create();
            JsonObject copy = recipe.deepCopy();
            return switch (type) {
                case "minecraft:crafting_shaped" -> {
                    checkShaped(recipe, items);
                    yield new Crafting(copy, result);
                }
                case "minecraft:crafting_shapeless" -> {
                    JsonArray ingredients = require(recipe, "ingredients").getAsJsonArray();
                    if (ingredients.isEmpty() || ingredients.size() > 9) {
                        throw new IllegalArgumentException("A shapeless recipe takes 1 to 9 ingredients");
                    }
                    ingredients.forEach(ingredient -> Ingredient.CODEC.decode(ingredient, items));
                    yield new Crafting(copy, result);
                }
                case "minecraft:crafting_transmute" -> {
                    checkIngredients(recipe, items, "input", "material");
                    yield new Crafting(copy, result);
                }
                case "minecraft:smelting", "minecraft:blasting", "minecraft:smoking", "minecraft:campfire_cooking",
                     "minecraft:stonecutting" -> {
                    checkIngredients(recipe, items, "ingredient");
                    yield new SingleItemRecipe(RecipeType.byRecipeTypeId(type), copy, result);
                }
                case "minecraft:smithing_transform" -> {
                    checkIngredients(recipe, items, "template", "base", "addition");
                    yield new JsonRecipe<Void>(RecipeType.SMITHING, copy, result);
                }
                // Types the game also has, such as minecraft:smithing_trim and the special
                // crafting recipes, give an error here.
                default -> throw new IllegalArgumentException("Unknown recipe type '" + type + "'");
            };
        }

        @Override
        public JsonElement encode(Recipe<?> value, Registry<Item> items) {
            // Gives back the JSON as it was read, unknown fields included, while the game's codecs
            // write only the fields they define.
            return ((JsonRecipe<?>) value).json.deepCopy();
        }
    };

    private final RecipeType<?> type;
    private final JsonObject json;
    private final ItemStack result;

    JsonRecipe(RecipeType<?> type, JsonObject json, ItemStack result) {
        this.type = type;
        this.json = json;
        this.result = result;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    @Override
    public List<RecipeDisplay> display() {
        // Shows only the result slot, while the game's recipe displays also carry the ingredients
        // and the crafting station.
        return List.of(new RecipeDisplay(new SlotDisplay(result)));
    }

    protected ItemStack result() {
        return result.copy();
    }

    private static JsonElement require(JsonObject recipe, String field) {
        JsonElement value = recipe.get(field);
        if (value == null) {
            throw new IllegalArgumentException("Missing '" + field + "'");
        }
        return value;
    }

    private static void checkIngredients(JsonObject recipe, Registry<Item> items, String... fields) {
        for (String field : fields) {
            Ingredient.CODEC.decode(require(recipe, field), items);
        }
    }

    /** 1 to 3 rows of one width up to 3; every symbol other than space is in the key, and every key is used. */
    private static void checkShaped(JsonObject recipe, Registry<Item> items) {
        JsonArray pattern = require(recipe, "pattern").getAsJsonArray();
        JsonObject key = require(recipe, "key").getAsJsonObject();
        if (pattern.isEmpty() || pattern.size() > 3) {
            throw new IllegalArgumentException("A pattern has 1 to 3 rows");
        }
        int width = pattern.get(0).getAsString().length();
        Set<String> used = new HashSet<>();
        for (JsonElement row : pattern) {
            String line = row.getAsString();
            if (line.length() != width || width == 0 || width > 3) {
                throw new IllegalArgumentException("Pattern rows must all be 1 to 3 wide: " + pattern);
            }
            for (char symbol : line.toCharArray()) {
                if (symbol != ' ' && !key.has(String.valueOf(symbol))) {
                    throw new IllegalArgumentException("Pattern symbol '" + symbol + "' is not in the key");
                }
                used.add(String.valueOf(symbol));
            }
        }
        for (var entry : key.entrySet()) {
            if (entry.getKey().length() != 1 || entry.getKey().equals(" ") || !used.contains(entry.getKey())) {
                throw new IllegalArgumentException("Key symbol '" + entry.getKey() + "' is not used by the pattern");
            }
            Ingredient.CODEC.decode(entry.getValue(), items);
        }
    }

    static final class Crafting extends JsonRecipe<CraftingInput> implements CraftingRecipe {
        Crafting(JsonObject json, ItemStack result) {
            super(RecipeType.CRAFTING, json, result);
        }

        @Override
        public ItemStack assemble(CraftingInput input) {
            // Gives the result whatever the grid holds; the game's recipes match and build it from
            // the input.
            return result();
        }
    }
}
