// Stand-in for the game's RecipeManager: the recipes of the selected packs, read from each pack's
// data/<namespace>/recipe/<path>.json; a later pack replaces a recipe of the same id. A recipe that does
// not decode is logged and left out, as the game does; a pack that cannot be read fails the load.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

import org.slf4j.Logger;

public final class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private List<RecipeHolder<?>> recipes = List.of();

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }

    public void load(List<Path> packRoots, RegistryAccess registryAccess) {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registryAccess);
        Map<Identifier, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        try {
            for (Path root : packRoots) {
                Path data = root.resolve("data");
                if (!Files.isDirectory(data)) {
                    continue;
                }
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path namespace : namespaces.sorted().toList()) {
                        Path recipeFolder = namespace.resolve("recipe");
                        if (!Files.isDirectory(recipeFolder)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(recipeFolder)) {
                            for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                                String path = recipeFolder.relativize(file).toString().replace('\\', '/');
                                Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString(),
                                        path.substring(0, path.length() - ".json".length()));
                                // A file that cannot be read fails the whole load here, while the
                                // game logs it and goes on with the other files.
                                String text = Files.readString(file);
                                DataResult<Recipe<?>> recipe;
                                try {
                                    // A neoforge:conditions field is not evaluated, so the recipe
                                    // loads whether or not its conditions hold, while NeoForge
                                    // skips a recipe whose conditions fail.
                                    recipe = Recipe.CODEC.parse(ops, JsonParser.parseString(text));
                                } catch (JsonParseException exception) {
                                    recipe = DataResult.error(exception.getMessage());
                                }
                                recipe.resultOrPartial(error -> LOGGER.error("Couldn't parse recipe {}: {}", id, error))
                                        .ifPresent(value -> loaded.put(id, new RecipeHolder<>(new ResourceKey<>(id), value)));
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        recipes = List.copyOf(loaded.values());
    }
}
