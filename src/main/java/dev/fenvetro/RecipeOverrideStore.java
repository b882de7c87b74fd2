/*
 * Lets a server edit loaded recipes by writing recipe JSON files into a data pack folder inside
 * the world's datapacks directory, then reloading with that pack selected. currentRecipeJson
 * encodes a loaded recipe back to pretty-printed JSON for editing. saveOrRestore validates an edit
 * and writes its file, or deletes the file to restore the original. Saving does not reload
 * anything itself, so reloadWithOverrides must be called afterwards for the change to take effect.
 * Recipe lookup and path building both expect ids in "namespace:path" form.
 */
package dev.fenvetro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Applies recipe JSON edits as an enabled overlay data pack.
 */
public final class RecipeOverrideStore {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Repository id that the folder from packRoot is expected to be discovered under;
     * reloadWithOverrides fails when no pack with this id is available.
     */
    private static final String PACK_ID = "file/fenvetro_overrides";
    /**
     * Rewritten on every save, so the pack stays discoverable even if its metadata file was
     * removed.
     */
    private static final String PACK_METADATA = """
            {
              "pack": {
                "description": "Limited Recipe Access overrides",
                "min_format": [101, 1],
                "max_format": 101
              }
            }
            """;

    /**
     * Carries a flag and a message for the player; saveOrRestore reports every failure this way
     * instead of throwing.
     */
    public record EditResult(boolean success, String message) {}

    private RecipeOverrideStore() {}

    /** Returns formatted current recipe JSON, or {@code null} if the recipe no longer exists. */
    public static String currentRecipeJson(MinecraftServer srv, String id) {
        RecipeHolder<?> recipe = findRecipe(srv, id);
        if (recipe == null) return null;
        // Registry-aware ops let registry references inside the recipe encode; a partial encoding
        // is still returned, with its error only logged.
        DataResult<JsonElement> encoded = Recipe.CODEC.encodeStart(
                RegistryOps.create(JsonOps.INSTANCE, srv.registryAccess()), recipe.value());
        return encoded.resultOrPartial(error -> LOGGER.warn("Could not encode recipe {}: {}", id, error))
                .map(GSON::toJson)
                .orElse(null);
    }

    /**
     * An id that fails path validation gives false rather than an exception.
     */
    public static boolean hasOverride(MinecraftServer srv, String id) {
        Path path = overridePath(srv, id);
        return path != null && Files.isRegularFile(path);
    }

    /** Validates and writes one override, or removes it when {@code restore} is true. */
    public static EditResult saveOrRestore(MinecraftServer srv, String id, String json,
                                           boolean restore) {
        // Only recipes currently loaded can be edited or restored.
        if (findRecipe(srv, id) == null) {
            return new EditResult(false, "That recipe is no longer loaded.");
        }
        Path output = overridePath(srv, id);
        if (output == null) return new EditResult(false, "That recipe id contains an invalid path.");

        try {
            if (restore) {
                // A false result means no override file existed, so nothing on disk changed.
                if (!Files.deleteIfExists(output)) {
                    return new EditResult(false, "This recipe has no saved override to restore.");
                }
            } else {
                // Malformed JSON throws a RuntimeException here, which the catch below turns into
                // a failed result.
                JsonElement parsed = JsonParser.parseString(json);
                DataResult<Recipe<?>> decoded =
                        Recipe.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, srv.registryAccess()), parsed);
                // The JSON must decode through the recipe codec with registry access, with no error
                // even in a partial result, before anything is written, so an unknown serializer or
                // item is rejected without touching the pack.
                if (decoded.resultOrPartial(error -> LOGGER.warn("Invalid recipe override for {}: {}", id, error)).isEmpty()
                        || decoded.result().isEmpty()) {
                    return new EditResult(false,
                            "The JSON must define a valid recipe supported by a loaded serializer.");
                }
                Path packRoot = packRoot(srv);
                // Creates the pack root as well, since the output path always lies inside it.
                Files.createDirectories(output.getParent());
                Files.writeString(packRoot.resolve("pack.mcmeta"), PACK_METADATA);
                // Writes the parsed tree rather than the raw text, so the saved file is
                // re-formatted.
                Files.writeString(output, GSON.toJson(parsed));
            }

            return new EditResult(true,
                    restore ? "Original recipe restored and reloaded." : "Recipe saved and reloaded.");
        } catch (RuntimeException | IOException error) {
            LOGGER.warn("Could not save recipe override for {}", id, error);
            return new EditResult(false, "Could not parse or save that recipe JSON.");
        }
    }

    /** Rescans packs from disk and enables the override pack. */
    public static CompletableFuture<Void> reloadWithOverrides(MinecraftServer srv) {
        PackRepository packs = srv.getPackRepository();
        // Rescanning picks up a pack folder created by the first save.
        packs.reload();
        if (!packs.isAvailable(PACK_ID)) {
            return CompletableFuture.failedFuture(
                    new IllegalStateException("The Limited Recipe data pack was not discovered."));
        }

        // Copying into a LinkedHashSet keeps the current selection order and appends the override
        // pack at the end; if it is already selected, the add changes nothing.
        Set<String> selected = new LinkedHashSet<>(packs.getSelectedIds());
        selected.add(PACK_ID);
        return srv.reloadResources(selected);
    }

    private static RecipeHolder<?> findRecipe(MinecraftServer srv, String id) {
        // Linear scan comparing the full "namespace:path" string of each loaded recipe; returns
        // null when none match.
        return srv.overworld().recipeAccess().getRecipes().stream()
                .filter(recipe -> recipe.id().identifier().toString().equals(id))
                .findFirst()
                .orElse(null);
    }

    /** Strict translation from recipe ID to data/namespace/recipe/...json; rejects traversal. */
    private static Path overridePath(MinecraftServer srv, String id) {
        int separator = id.indexOf(':');
        // Requires exactly one colon that is neither first nor last: "minecraft:oak_planks"
        // passes, while ":x", "x:" and "a:b:c" are rejected.
        if (separator <= 0 || separator == id.length() - 1 || id.indexOf(':', separator + 1) >= 0) {
            return null;
        }
        String namespace = id.substring(0, separator);
        String recipePath = id.substring(separator + 1);
        // The -1 limit keeps trailing empty segments, so "a//b" and "a/" are rejected along with
        // "." and ".." segments.
        if (!namespace.matches("[a-z0-9_.-]+") || !recipePath.matches("[a-z0-9/._-]+")
                || Arrays.stream(recipePath.split("/", -1))
                .anyMatch(part -> part.isEmpty() || part.equals(".") || part.equals(".."))) {
            return null;
        }

        Path pack = packRoot(srv).toAbsolutePath().normalize();
        // For "minecraft:oak_planks" this gives
        // datapacks/fenvetro_overrides/data/minecraft/recipe/oak_planks.json under the world root.
        Path output = pack.resolve("data").resolve(namespace).resolve("recipe")
                .resolve(recipePath + ".json").normalize();
        // Final containment check after normalization, in case the character rules above let a
        // path escape the pack.
        return output.startsWith(pack) ? output : null;
    }

    private static Path packRoot(MinecraftServer srv) {
        return srv.getWorldPath(LevelResource.ROOT).resolve("datapacks")
                .resolve("fenvetro_overrides");
    }
}
