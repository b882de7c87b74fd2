/*
 * Receives the mod's server payloads on the client and routes them to the recipe editor screens
 * and to JEI. The recipe catalog and the hidden-entry list both arrive as numbered string chunks.
 * Each list is assembled in its own static slot array and counters, and is only joined in index
 * order and acted on once every slot is filled. The hidden list is parsed into item and recipe id
 * sets, which JeiIntegration reads back through the two accessors after refreshJeiIntegration
 * runs. The finished catalog goes to whichever editor screen is open, or opens a new one. Each
 * payload handler defers its work through enqueueWork.
 */
package dev.fenvetro.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.fenvetro.NetworkMessages;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "fenvetro", value = Dist.CLIENT)
public final class ClientPayloads {
    /**
     * Slots for the catalog being assembled, indexed by chunk index, and null when no assembly is
     * in progress. receivedChunkCount counts filled slots rather than payloads, so a resent chunk
     * is not counted twice.
     */
    private static String[] catalogChunks;
    private static int expectedChunkCount;
    private static int receivedChunkCount;
    /**
     * The same assembly state for the hidden-entry list, kept apart from the catalog's so the two
     * streams can interleave without disturbing each other.
     */
    private static String[] hiddenChunks;
    private static int expectedHiddenChunkCount;
    private static int receivedHiddenChunkCount;
    /**
     * Both sets are immutable and are replaced whole, never mutated, so a set returned by an
     * accessor stays a consistent snapshot.
     */
    private static Set<String> hiddenItemIds = Set.of();
    private static Set<String> hiddenRecipeIds = Set.of();

    private ClientPayloads() {
    }

    /**
     * Binds each of the four payload types to its handler; each handler runs its body through
     * enqueueWork, which NeoForge executes on the main client thread.
     */
    @SubscribeEvent
    public static void register(RegisterClientPayloadHandlersEvent event) {
        event.register(NetworkMessages.RecipeCatalog.TYPE, ClientPayloads::receiveCatalog);
        event.register(NetworkMessages.HiddenRecipeList.TYPE, ClientPayloads::receiveHiddenRecipes);
        event.register(NetworkMessages.RecipeJsonData.TYPE, ClientPayloads::receiveRecipeJson);
        event.register(NetworkMessages.AccessRulesJsonData.TYPE, ClientPayloads::receiveAccessRulesJson);
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        hiddenItemIds = Set.of();
        hiddenRecipeIds = Set.of();
        resetHiddenAssembly();
        refreshJeiIntegration();
    }

    private static void receiveHiddenRecipes(NetworkMessages.HiddenRecipeList payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Rejects a chunk whose count is outside 1..MAX_CATALOG_CHUNKS, whose index is outside
            // 0..count-1, or whose text is longer than CATALOG_CHUNK_SIZE. Any partial assembly is
            // abandoned along with it.
            if (payload.chunkCount() < 1 || payload.chunkCount() > NetworkMessages.MAX_CATALOG_CHUNKS
                    || payload.chunkIndex() < 0 || payload.chunkIndex() >= payload.chunkCount()
                    || payload.json().length() > NetworkMessages.CATALOG_CHUNK_SIZE) {
                resetHiddenAssembly();
                return;
            }

            // Chunk 0 starts a new assembly; later chunks must belong to the same one.
            if (payload.chunkIndex() == 0) {
                // Replacing the array also throws away any unfinished earlier assembly.
                hiddenChunks = new String[payload.chunkCount()];
                expectedHiddenChunkCount = payload.chunkCount();
                receivedHiddenChunkCount = 0;
            } else if (hiddenChunks == null || expectedHiddenChunkCount != payload.chunkCount()) {
                resetHiddenAssembly();
                return;
            }

            // Only an empty slot is filled and counted, so a duplicate keeps the first text.
            // Example: with count 3, chunks arriving as 0, 2, 2, 1 give counts 1, 2, 2, 3, and the
            // list completes on the last one.
            if (hiddenChunks[payload.chunkIndex()] == null) {
                hiddenChunks[payload.chunkIndex()] = payload.json();
                receivedHiddenChunkCount++;
            }
            if (receivedHiddenChunkCount != expectedHiddenChunkCount) {
                return;
            }

            // The chunks are joined in index order regardless of arrival order. The state is
            // cleared before parsing, so a parse failure cannot leave a stale assembly behind.
            StringBuilder json = new StringBuilder();
            for (String chunk : hiddenChunks) {
                json.append(chunk);
            }
            resetHiddenAssembly();

            try {
                // Expects an object with an items array and an optional recipes array. A missing
                // or non-array items member, or an array or object element, throws, and the catch
                // then clears both sets.
                JsonObject root = JsonParser.parseString(json.toString()).getAsJsonObject();
                Set<String> items = new LinkedHashSet<>();
                root.getAsJsonArray("items").forEach(value -> items.add(value.getAsString()));
                Set<String> recipes = new LinkedHashSet<>();
                if (root.has("recipes") && root.get("recipes").isJsonArray()) {
                    root.getAsJsonArray("recipes").forEach(value -> recipes.add(value.getAsString()));
                }
                hiddenItemIds = Set.copyOf(items);
                hiddenRecipeIds = Set.copyOf(recipes);
                refreshJeiIntegration();
            } catch (RuntimeException exception) {
                hiddenItemIds = Set.of();
                hiddenRecipeIds = Set.of();
                refreshJeiIntegration();
            }
        });
    }

    /**
     * Read by JeiIntegration.refreshFromServer. The set stays empty until a complete hidden list
     * arrives, and becomes empty again after logout or an unparsable list.
     */
    public static Set<String> hiddenItemIds() {
        return hiddenItemIds;
    }

    public static Set<String> hiddenRecipeIds() {
        return hiddenRecipeIds;
    }

    private static void receiveRecipeJson(NetworkMessages.RecipeJsonData payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // While a RecipeSlotsScreen is open, the reply goes to it only if it names the same
            // recipe. Any other reply is dropped rather than opening a new screen.
            if (minecraft.screen instanceof RecipeSlotsScreen slots) {
                if (slots.recipeId().equals(payload.recipeId())) {
                    slots.receiveRecipeData(payload.json(), payload.hasOverride(), payload.message());
                }
                return;
            }

            // A non-empty message, or a reply without JSON, is shown in chat instead of opening
            // the editor. Nothing is shown when there is no player.
            if (!payload.message().isEmpty()
                    || payload.json().isEmpty()) {
                if (minecraft.player != null) {
                    minecraft.player.sendSystemMessage(Component.literal(payload.message()));
                }
                return;
            }

            // The JSON editor opens only over the recipe access screen or the applied-rules
            // screen, and returns to that screen on close. Under any other screen the reply is
            // dropped.
            if (minecraft.screen instanceof RecipeAccessScreen parent) {
                minecraft.setScreen(new RecipeJsonScreen(
                        parent,
                        payload.recipeId(),
                        payload.json(),
                        payload.hasOverride()
                ));
            } else if (minecraft.screen instanceof AppliedRulesScreen parent) {
                minecraft.setScreen(new RecipeJsonScreen(
                        parent,
                        payload.recipeId(),
                        payload.json(),
                        payload.hasOverride()
                ));
            }
        });
    }

    private static void receiveAccessRulesJson(NetworkMessages.AccessRulesJsonData payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // An open rules editor receives the result directly. If JSON came back while the
            // applied-rules screen is open, a rules editor opens over it. Otherwise only a
            // non-empty message is reported in chat.
            if (minecraft.screen instanceof AccessRulesJsonScreen screen) {
                screen.updateResult(payload.json(), payload.message(), payload.saved());
            } else if (minecraft.screen instanceof AppliedRulesScreen parent
                    && !payload.json().isEmpty()) {
                minecraft.setScreen(new AccessRulesJsonScreen(parent, payload.json()));
            } else if (minecraft.player != null && !payload.message().isEmpty()) {
                minecraft.player.sendSystemMessage(Component.literal(payload.message()));
            }
        });
    }

    private static void refreshJeiIntegration() {
        // Reflection keeps JeiIntegration, whose types come from JEI, out of class loading when
        // JEI is absent. An exception thrown inside refreshFromServer arrives wrapped in
        // InvocationTargetException and is ignored as well.
        if (!ModList.get().isLoaded("jei")) {
            return;
        }
        try {
            Class<?> integration = Class.forName("dev.fenvetro.client.JeiIntegration");
            integration.getMethod("refreshFromServer").invoke(null);
        } catch (ReflectiveOperationException ignored) {
            // The JEI integration is optional; failures to reach it are ignored.
        }
    }

    private static void resetHiddenAssembly() {
        hiddenChunks = null;
        expectedHiddenChunkCount = 0;
        receivedHiddenChunkCount = 0;
    }

    private static void receiveCatalog(NetworkMessages.RecipeCatalog payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Uses the same checks and assembly rules as the hidden list, but on separate state.
            if (payload.chunkCount() < 1 || payload.chunkCount() > NetworkMessages.MAX_CATALOG_CHUNKS
                    || payload.chunkIndex() < 0 || payload.chunkIndex() >= payload.chunkCount()
                    || payload.json().length() > NetworkMessages.CATALOG_CHUNK_SIZE) {
                resetCatalogAssembly();
                return;
            }

            if (payload.chunkIndex() == 0) {
                catalogChunks = new String[payload.chunkCount()];
                expectedChunkCount = payload.chunkCount();
                receivedChunkCount = 0;
            } else if (catalogChunks == null || expectedChunkCount != payload.chunkCount()) {
                resetCatalogAssembly();
                return;
            }

            if (catalogChunks[payload.chunkIndex()] == null) {
                catalogChunks[payload.chunkIndex()] = payload.json();
                receivedChunkCount++;
            }

            if (receivedChunkCount != expectedChunkCount) {
                return;
            }

            // Each chunk was checked to be at most CATALOG_CHUNK_SIZE long, so this capacity
            // bounds the joined text.
            StringBuilder catalog = new StringBuilder(expectedChunkCount * NetworkMessages.CATALOG_CHUNK_SIZE);
            for (String chunk : catalogChunks) {
                catalog.append(chunk);
            }
            resetCatalogAssembly();

            try {
                Minecraft minecraft = Minecraft.getInstance();
                // The catalog goes to whichever editor screen is open, keeping the user in place.
                // From the applied-rules screen, it updates that screen's parent editor and then
                // calls refreshFromServer. With any other screen, or none, a fresh access editor
                // opens.
                if (minecraft.screen instanceof RecipeAccessScreen screen) {
                    screen.updateCatalog(catalog.toString());
                } else if (minecraft.screen instanceof AppliedRulesScreen screen) {
                    screen.parentEditor().updateCatalog(catalog.toString());
                    screen.refreshFromServer();
                } else if (minecraft.screen instanceof AccessRulesJsonScreen screen) {
                    screen.refreshParentCatalog(catalog.toString());
                } else if (minecraft.screen instanceof RecipeJsonScreen screen) {
                    screen.refreshParentCatalog(catalog.toString());
                } else if (minecraft.screen instanceof RecipeSlotsScreen screen) {
                    screen.onRecipeReloaded(catalog.toString());
                } else {
                    minecraft.setScreen(new RecipeAccessScreen(catalog.toString()));
                }
            } catch (RuntimeException exception) {
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft.player != null) {
                    minecraft.player.sendSystemMessage(Component.literal("Could not open the recipe access editor."));
                }
            }
        });
    }

    private static void resetCatalogAssembly() {
        catalogChunks = null;
        expectedChunkCount = 0;
        receivedChunkCount = 0;
    }
}
