/*
 * Checks RecipeOverrideStore on a server started in a JUnit temporary folder, using the torch
 * recipe throughout. The first test raises the torch's result count from 4 to 8 and saves it. The
 * loaded recipe changes only after reloadWithOverrides, then goes back to 4 after a restore and a
 * second reload. The second test feeds refused inputs and checks that none of them writes anything
 * to disk.
 */
package dev.fenvetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J8's rules: recipe overrides written into the world's data pack, validated, reloaded and restored. */
class RecipeOverrideStoreTest {
    private static final String TORCH = "minecraft:torch";

    @TempDir
    Path dir;

    private Path pack() {
        return dir.resolve("world/datapacks/fenvetro_overrides");
    }

    /**
     * Parses the recipe as the server has it loaded now and reads result.count, so saved files
     * show here only after a reload.
     */
    private static int torchCount(MinecraftServer server) {
        JsonObject json = JsonParser.parseString(RecipeOverrideStore.currentRecipeJson(server, TORCH)).getAsJsonObject();
        return json.getAsJsonObject("result").get("count").getAsInt();
    }

    @Test
    void anEditIsSavedIntoTheOverridePackReloadedAndRestored() {
        MinecraftServer server = PermissionStoreTest.startServer(dir);
        JsonObject edited = JsonParser.parseString(RecipeOverrideStore.currentRecipeJson(server, TORCH)).getAsJsonObject();
        edited.getAsJsonObject("result").addProperty("count", 8);

        RecipeOverrideStore.EditResult saved = RecipeOverrideStore.saveOrRestore(server, TORCH, edited.toString(), false);
        assertTrue(saved.success(), saved.message());
        assertTrue(Files.isRegularFile(pack().resolve("pack.mcmeta")));
        assertTrue(Files.isRegularFile(pack().resolve("data/minecraft/recipe/torch.json")));
        // Saving writes the pack but does not reload, so the loaded torch still yields 4.
        assertEquals(4, torchCount(server));
        RecipeOverrideStore.reloadWithOverrides(server).join();
        assertEquals(8, torchCount(server));
        assertTrue(RecipeOverrideStore.hasOverride(server, TORCH));
        // The reload also selects the pack, whose id is file/ followed by its folder name.
        assertTrue(server.getPackRepository().getSelectedIds().contains("file/fenvetro_overrides"));

        // A restore passes empty JSON; the true flag alone asks for the saved override to be
        // removed.
        RecipeOverrideStore.EditResult restored = RecipeOverrideStore.saveOrRestore(server, TORCH, "", true);
        assertTrue(restored.success(), restored.message());
        RecipeOverrideStore.reloadWithOverrides(server).join();
        assertEquals(4, torchCount(server));
        assertFalse(RecipeOverrideStore.hasOverride(server, TORCH));
    }

    @Test
    void invalidRecipesUnknownIdsAndRestoresWithoutAnOverrideAreRefusedWithoutWritingFiles() {
        MinecraftServer server = PermissionStoreTest.startServer(dir);
        String original = RecipeOverrideStore.currentRecipeJson(server, TORCH);

        String[] refused = {
                original.replace("minecraft:coal", "minecraft:no_such_item"),
                original.replace("crafting_shaped", "crafting_sideways"),
                "{ not json",
        };
        for (String json : refused) {
            assertFalse(RecipeOverrideStore.saveOrRestore(server, TORCH, json, false).success(), json);
        }
        assertFalse(RecipeOverrideStore.saveOrRestore(server, "minecraft:missing", original, false).success());
        // An id with .. segments must be refused rather than resolved outside the recipe folder;
        // world/escape.json is checked below.
        assertFalse(RecipeOverrideStore.saveOrRestore(server, "minecraft:../../escape", original, false).success());
        assertEquals("This recipe has no saved override to restore.",
                RecipeOverrideStore.saveOrRestore(server, TORCH, "", true).message());
        // None of the refusals may create even the pack folder.
        assertFalse(Files.exists(pack()));
        assertFalse(Files.exists(dir.resolve("world/escape.json")));
    }
}
