/*
 * Drives the mod through the example Game: each test builds a Game on its own temporary folder
 * with printed output discarded, then acts as Dev or another player through commands, clicks,
 * typing or payloads sent with the distributors. Each step is followed by runUntilIdle, so queued
 * server and client work has run before the client's screen, a player's chat or JEI's runtime is
 * checked.
 */
package dev.fenvetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.fenvetro.client.ClientPayloads;
import dev.fenvetro.client.RecipeAccessScreen;
import dev.fenvetro.client.RecipeJsonScreen;
import dev.fenvetro.example.Game;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1, J3, J8 and J10 through the example's wiring: the mod loaded, a server started, Dev logged in. */
class NetworkJobsTest {
    @TempDir
    Path dir;

    /**
     * The output goes to a null stream, so the reports Game prints are dropped; the constructor
     * has already logged Dev in and run until idle.
     */
    static Game start(Path dir) {
        return new Game(dir, new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    void recipeAccessOpensTheEditorForAGameMasterOnly() {
        Game game = start(dir);
        ServerPlayer alex = game.join("Alex");
        // Alex joined with level 0; the command only runs on the server queue, so runUntilIdle
        // must follow before the chat is read.
        game.server().execute(() -> game.server().getCommands()
                .performPrefixedCommand(alex.createCommandSourceStack(), "/recipeaccess"));
        game.runUntilIdle();
        assertEquals(List.of("Unknown or incomplete command"), alex.chat());
        // From the server's own command source the command returns 0, and neither attempt opens a
        // screen on the client.
        assertEquals(0, game.server().getCommands()
                .performPrefixedCommand(game.server().createCommandSourceStack(), "/recipeaccess"));
        assertNull(game.client().screen);

        game.command("/recipeaccess");
        assertInstanceOf(RecipeAccessScreen.class, game.client().screen);
        assertTrue(game.screenText().contains("[minecraft:torch [crafting]]"));
    }

    @Test
    void aCatalogOfSeveralChunksIsReassembledAndAChunkOutOfItsAssemblyResetsIt() throws Exception {
        JsonArray cache = new JsonArray();
        for (int i = 0; i < 150; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("name", "Player" + i);
            row.addProperty("uuid", new java.util.UUID(0, i + 1).toString());
            cache.add(row);
        }
        Files.writeString(dir.resolve("usercache.json"), cache.toString());
        Game game = start(dir);
        String catalog = PermissionStore.catalogJson(game.server());
        int size = NetworkMessages.CATALOG_CHUNK_SIZE;
        // Ceiling division: a catalog of 2 * size + 1 characters needs 3 chunks.
        int count = (catalog.length() + size - 1) / size;
        assertTrue(count > 1);

        game.command("/recipeaccess");
        assertInstanceOf(RecipeAccessScreen.class, game.client().screen);
        game.click("minecraft:torch");
        // Typing Player149 into the second edit box leaves a row showing that name and the first
        // eight digits of its UUID.
        game.type(2, "Player149");
        assertTrue(game.screenText().contains("[[ ] Player149 — 00000000]"), game.screenText());

        game.client().setScreen(null);
        ServerPlayer dev = game.player("Dev");
        List<NetworkMessages.RecipeCatalog> chunks = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            // Chunk k carries characters k * size up to (k + 1) * size, the last one fewer when
            // the length is not a multiple of size.
            chunks.add(new NetworkMessages.RecipeCatalog(index, count,
                    catalog.substring(index * size, Math.min(catalog.length(), (index + 1) * size))));
        }
        // Chunk 1 before any chunk 0 belongs to no assembly and is dropped, so the catalog stays incomplete.
        PacketDistributor.sendToPlayer(dev, chunks.get(1));
        // Chunk 0 then starts an assembly and the later chunks join it, but chunk 1 is still
        // missing, so no catalog is complete and no screen opens.
        chunks.stream().filter(chunk -> chunk.chunkIndex() != 1).forEach(chunk -> PacketDistributor.sendToPlayer(dev, chunk));
        game.runUntilIdle();
        assertNull(game.client().screen);
        // Sent again inside the assembly chunk 0 began, chunk 1 completes it and the editor opens.
        PacketDistributor.sendToPlayer(dev, chunks.get(1));
        game.runUntilIdle();
        assertInstanceOf(RecipeAccessScreen.class, game.client().screen);
    }

    @Test
    void recipeJsonIsSentSavedAsAnOverrideAndRefusedToOtherPlayers() {
        Game game = start(dir);
        game.command("/recipeaccess");
        // The request goes out after Dev opened the editor; the reply opens a screen showing the
        // recipe's current JSON between angle brackets.
        ClientPacketDistributor.sendToServer(new NetworkMessages.RecipeJsonRequest("minecraft:torch"));
        game.runUntilIdle();
        assertInstanceOf(RecipeJsonScreen.class, game.client().screen);
        String json = RecipeOverrideStore.currentRecipeJson(game.server(), "minecraft:torch");
        assertTrue(game.screenText().contains("<" + json + ">"));

        // If the JSON holds no exact "count": 4, replace changes nothing and the later check for 6
        // fails.
        String edited = json.replace("\"count\": 4", "\"count\": 6");
        ClientPacketDistributor.sendToServer(new NetworkMessages.SaveRecipeJson("minecraft:torch", edited, false));
        game.runUntilIdle();
        assertEquals("Recipe saved and reloaded.", game.player("Dev").chat().getLast());
        game.client().screen.onClose();
        ClientPacketDistributor.sendToServer(new NetworkMessages.RecipeJsonRequest("minecraft:torch"));
        game.runUntilIdle();
        assertTrue(game.screenText().contains("\"count\": 6"), game.screenText());
        assertTrue(game.screenText().contains("[Restore original]"));

        ServerPlayer alex = game.join("Alex");
        // The handler is called directly with a context that names Alex as sender and queues its
        // work on the server, so the permission check sees a player who is not a game master.
        Networking.saveRecipeJson(new NetworkMessages.SaveRecipeJson("minecraft:torch", json, false), new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable task) {
                game.server().execute(task);
            }

            @Override
            public Player player() {
                return alex;
            }
        });
        game.runUntilIdle();
        assertEquals(List.of("You do not have permission to edit recipes."), alex.chat());
        assertTrue(RecipeOverrideStore.currentRecipeJson(game.server(), "minecraft:torch").contains("\"count\": 6"));
    }

    @Test
    void hiddenListsReachJeiAtLoginAfterARuleChangeAndClearAtLogout() throws Exception {
        // Rules written here before the Game starts are loaded at server start, so the torch rule
        // already applies when Dev logs in.
        Path rules = dir.resolve("world/data/fenvetro/permissions.json");
        Files.createDirectories(rules.getParent());
        Files.writeString(rules, "{\"rules\":{\"minecraft:torch\":{\"mode\":\"open\",\"uuids\":[],\"hideInJei\":true}}}");
        Game game = start(dir);
        assertEquals(Set.of("minecraft:torch"), ClientPayloads.hiddenItemIds());
        assertEquals(Set.of("minecraft:torch"), game.jei().hiddenRecipes());
        assertEquals(Set.of("minecraft:torch"), game.jei().removedItems());

        game.command("/recipeaccess");
        // Saving a rule for the stonecutting recipe adds it and its result, stone_bricks, to the
        // lists JEI holds, with no new login.
        ClientPacketDistributor.sendToServer(new NetworkMessages.SaveRecipeRule("minecraft:stone_bricks_from_stone_stonecutting",
                "open", List.of(), "open", List.of(), true, false));
        game.runUntilIdle();
        assertEquals(Set.of("minecraft:torch", "minecraft:stone_bricks_from_stone_stonecutting"), game.jei().hiddenRecipes());
        assertEquals(Set.of("minecraft:torch", "minecraft:stone_bricks"), game.jei().removedItems());

        // quit posts the logout event and then drops JEI's runtime; the client's lists and JEI's
        // both end empty.
        game.quit();
        assertEquals(Set.of(), ClientPayloads.hiddenRecipeIds());
        assertEquals(Set.of(), game.jei().hiddenRecipes());
        assertEquals(Set.of(), game.jei().removedItems());
    }
}
