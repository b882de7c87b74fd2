/*
 * Server-side handlers for the recipe editor's payloads, plus the code that pushes the recipe
 * catalog and each player's hidden-recipe list to clients. Each incoming handler defers its body
 * with enqueueWork, requires a ServerPlayer with gamemaster command permission, bounds the
 * payload's string sizes, then calls PermissionStore or RecipeOverrideStore. When a change
 * succeeds, hidden-recipe lists are resent to all online players and the sender's editor is
 * reopened by sending a fresh catalog. Large JSON is split into fixed-size chunks that each carry
 * their index and the total count.
 */
package dev.fenvetro;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class Networking {
    /** Safety ceiling for recipe JSON exchanged with the editor. */
    private static final int MAX_RECIPE_JSON_CHARS = 8_000;
    /**
     * Character ceiling for the whole access-rules document in either direction.
     */
    private static final int MAX_ACCESS_RULES_JSON_CHARS = 16_000;
    /**
     * Checked alongside the character ceiling because a char can encode to as many as three UTF-8
     * bytes; for example 15,000 characters of three-byte text pass the character check but reach
     * 45,000 bytes and are rejected.
     */
    private static final int MAX_ACCESS_RULES_JSON_BYTES = 30_000;

    private Networking() {
    }


    /**
     * Sends the catalog as ceiling-divided chunks: 20,001 characters give (20001 + 7999) / 8000 =
     * 3 chunks covering 0 to 8000, 8000 to 16000 and 16000 to 20001. An empty catalog gives zero
     * chunks, so nothing is sent.
     */
    public static void openEditor(ServerPlayer player) {
        String json = PermissionStore.catalogJson(player.level().getServer());
        int chunkCount = (json.length() + NetworkMessages.CATALOG_CHUNK_SIZE - 1) / NetworkMessages.CATALOG_CHUNK_SIZE;
        // Refuses outright, with a chat message, rather than sending part of the catalog.
        if (chunkCount > NetworkMessages.MAX_CATALOG_CHUNKS) {
            player.sendSystemMessage(Component.literal("Recipe catalog is too large to open safely."));
            return;
        }
        for (int index = 0; index < chunkCount; index++) {
            int start = index * NetworkMessages.CATALOG_CHUNK_SIZE;
            int end = Math.min(json.length(), start + NetworkMessages.CATALOG_CHUNK_SIZE);
            PacketDistributor.sendToPlayer(player, new NetworkMessages.RecipeCatalog(index, chunkCount, json.substring(start, end)));
        }
    }

    /**
     * Sends the joining player their hidden list so the client starts filtered from login.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncHiddenRecipes(player);
        }
    }

    public static void syncHiddenRecipes(ServerPlayer player) {
        sendHiddenRecipeList(player, PermissionStore.hiddenItemsJson(player.level().getServer(), player));
    }

    private static void sendHiddenRecipeList(ServerPlayer player, String json) {
        // Math.max forces at least one chunk, so an empty string still goes out as index 0 of 1
        // and the client always receives a list.
        int chunkCount = Math.max(1, (json.length() + NetworkMessages.CATALOG_CHUNK_SIZE - 1) / NetworkMessages.CATALOG_CHUNK_SIZE);
        // Unlike openEditor, an oversized hidden list is dropped without telling the player.
        if (chunkCount > NetworkMessages.MAX_CATALOG_CHUNKS) {
            return;
        }
        for (int index = 0; index < chunkCount; index++) {
            int start = index * NetworkMessages.CATALOG_CHUNK_SIZE;
            int end = Math.min(json.length(), start + NetworkMessages.CATALOG_CHUNK_SIZE);
            PacketDistributor.sendToPlayer(player, new NetworkMessages.HiddenRecipeList(index, chunkCount, json.substring(start, end)));
        }
    }

    /**
     * Used after any rule change, since one edit can alter what several players may see.
     */
    private static void syncHiddenRecipesToAll(MinecraftServer server) {
        server.getPlayerList().getPlayers().forEach(Networking::syncHiddenRecipes);
    }

    public static void saveRule(NetworkMessages.SaveRecipeRule payload, IPayloadContext context) {
        // The handler only schedules the work; enqueueWork runs it on the server's main thread
        // where game state may be touched.
        context.enqueueWork(() -> saveRuleOnServer(payload, context));
    }

    public static void deleteRule(NetworkMessages.DeleteRecipeRule payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A non-player sender is ignored; isEditor sends its own denial message before
            // returning false.
            if (!(context.player() instanceof ServerPlayer player) || !isEditor(player)) return;
            // An over-long id and a false result from PermissionStore.deleteRule both produce the
            // same failure message, and the editor is still reopened so the client shows the
            // server's current state.
            if (payload.recipeId().length() > 256 || !PermissionStore.deleteRule(payload.recipeId())) {
                player.sendSystemMessage(Component.literal("Could not delete that saved recipe rule."));
                openEditor(player);
                return;
            }
            player.sendSystemMessage(Component.literal("Recipe rule deleted: " + payload.recipeId()));
            syncHiddenRecipesToAll(player.level().getServer());
            openEditor(player);
        });
    }

    public static void setRecipeRuleEnabled(NetworkMessages.SetRecipeRuleEnabled payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !isEditor(player)) return;
            // Same id length cap as deletion; the on/off flag is passed straight through to
            // PermissionStore.setRuleEnabled.
            if (payload.recipeId().length() > 256 || !PermissionStore.setRuleEnabled(payload.recipeId(), payload.enabled())) {
                player.sendSystemMessage(Component.literal("Could not change that recipe rule's on/off state."));
                openEditor(player);
                return;
            }
            String state = payload.enabled() ? "on" : "off";
            player.sendSystemMessage(Component.literal("Recipe rule turned " + state + ": " + payload.recipeId()));
            syncHiddenRecipesToAll(player.level().getServer());
            openEditor(player);
        });
    }

    /**
     * Checks permission itself instead of calling isEditor, so its denial message differs from the
     * other handlers'.
     */
    private static void saveRuleOnServer(NetworkMessages.SaveRecipeRule payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            player.sendSystemMessage(Component.literal("You do not have permission to edit recipe access."));
            return;
        }
        // Oversized ids, mode names or player lists, or any UUID string not exactly 36 characters
        // long (the hyphenated 8-4-4-4-12 form), end the request with no message and no editor
        // refresh.
        if (payload.recipeId().length() > 256
                || payload.mode().length() > 16
                || payload.jeiMode().length() > 16
                || payload.playerUuids().size() > 256
                || payload.jeiPlayerUuids().size() > 256
                || payload.playerUuids().stream().anyMatch(value -> value.length() != 36)
                || payload.jeiPlayerUuids().stream().anyMatch(value -> value.length() != 36)) return;

        AccessMode mode;
        AccessMode jeiMode;
        try {
            // An unknown name lands in the catch below.
            mode = AccessMode.parse(payload.mode());
            jeiMode = AccessMode.parse(payload.jeiMode());
        } catch (IllegalArgumentException exception) {
            player.sendSystemMessage(Component.literal("That recipe rule has an invalid craft or JEI mode."));
            return;
        }
        // A 36-character string can still fail to parse, which the catch below reports.
        List<UUID> parsed = new ArrayList<>();
        List<UUID> parsedJei = new ArrayList<>();
        try {
            for (String value : payload.playerUuids()) parsed.add(UUID.fromString(value));
            for (String value : payload.jeiPlayerUuids()) parsedJei.add(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            player.sendSystemMessage(Component.literal("That recipe rule contains an invalid UUID."));
            return;
        }
        // Only a non-OPEN craft or JEI mode needs the recipe to support per-player access; a rule
        // that is OPEN in both skips this check.
        if ((mode != AccessMode.OPEN || jeiMode != AccessMode.OPEN)
                && !PermissionStore.supportsPlayerAccess(player.level().getServer(), payload.recipeId())) {
            player.sendSystemMessage(Component.literal("This recipe type has no player-owned result slot; use global disable instead."));
            openEditor(player);
            return;
        }
        // Copying into LinkedHashSet drops repeated UUIDs while keeping their first-seen order, so
        // a list of A, B, A is stored as A, B.
        boolean saved = PermissionStore.saveRule(
                player.level().getServer(),
                payload.recipeId(),
                mode,
                new LinkedHashSet<>(parsed),
                jeiMode,
                new LinkedHashSet<>(parsedJei),
                payload.hideInJei(),
                payload.disabled());
        if (!saved) {
            player.sendSystemMessage(Component.literal("Could not save this recipe rule."));
        } else {
            syncHiddenRecipesToAll(player.level().getServer());
        }
        // Reached whether or not the save worked, so the editor always reflects the stored result.
        openEditor(player);
    }


    public static void requestRecipeJson(NetworkMessages.RecipeJsonRequest payload, IPayloadContext context) {
        context.enqueueWork(() -> requestRecipeJsonOnServer(payload, context));
    }
    private static void requestRecipeJsonOnServer(NetworkMessages.RecipeJsonRequest payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || !isEditor(player)) return;
        // Over-long ids are dropped silently with no reply.
        if (payload.recipeId().length() > 256) return;
        String json = RecipeOverrideStore.currentRecipeJson(player.level().getServer(), payload.recipeId());
        String message = json == null ? "Could not read that recipe." : "";
        // Too-large JSON is blanked and the message replaced, but hasOverride is still looked up
        // and sent.
        if (json != null && json.length() > MAX_RECIPE_JSON_CHARS) {
            json = "";
            message = "This recipe JSON is too large for the editor.";
        }
        PacketDistributor.sendToPlayer(player, new NetworkMessages.RecipeJsonData(payload.recipeId(), json == null ? "" : json,
                RecipeOverrideStore.hasOverride(player.level().getServer(), payload.recipeId()), message));
    }
    public static void saveRecipeJson(NetworkMessages.SaveRecipeJson payload, IPayloadContext context) {
        context.enqueueWork(() -> saveRecipeJsonOnServer(payload, context));
    }


    public static void requestAccessRulesJson(NetworkMessages.AccessRulesJsonRequest payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !isEditor(player)) return;
            // Passes saved as false and an empty message because this is a plain read, not a save.
            sendAccessRulesJson(player, false, "");
        });
    }

    public static void saveAccessRulesJson(NetworkMessages.SaveAccessRulesJson payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !isEditor(player)) return;
            String message;
            boolean saved = false;
            // Both limits are checked before parsing so an oversized document never reaches
            // PermissionStore.
            if (payload.json().length() > MAX_ACCESS_RULES_JSON_CHARS
                    || payload.json().getBytes(StandardCharsets.UTF_8).length > MAX_ACCESS_RULES_JSON_BYTES) {
                message = "Permissions JSON exceeds the editor size limit.";
            } else if (!PermissionStore.replaceAccessRulesJson(payload.json())) {
                message = "Invalid permissions JSON or the file could not be saved. Check the rules schema.";
            } else {
                message = "Permissions saved and applied on the server.";
                saved = true;
                syncHiddenRecipesToAll(player.level().getServer());
            }
            // A reply is sent on every path so the client sees the message; the editor is reopened
            // only after a successful save.
            sendAccessRulesJson(player, saved, message);
            if (saved) openEditor(player);
        });
    }

    /**
     * Always sends the server's current stored document, so after a failed save the client gets
     * back the last valid rules rather than its own rejected text.
     */
    private static void sendAccessRulesJson(ServerPlayer player, boolean saved, String message) {
        String json = PermissionStore.accessRulesJson();
        if (json.length() > MAX_ACCESS_RULES_JSON_CHARS || json.getBytes(StandardCharsets.UTF_8).length > MAX_ACCESS_RULES_JSON_BYTES) {
            json = "";
            // An oversized stored document is replaced by an empty string, and this message
            // overrides the caller's, with saved forced to false.
            message = "Permissions JSON is too large for the in-game editor (16,000 character limit).";
            saved = false;
        }
        PacketDistributor.sendToPlayer(player, new NetworkMessages.AccessRulesJsonData(json, message, saved));
    }
    private static void saveRecipeJsonOnServer(NetworkMessages.SaveRecipeJson payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || !isEditor(player)) return;
        // Both an over-long id and over-long JSON report the size message.
        if (payload.recipeId().length() > 256 || payload.json().length() > MAX_RECIPE_JSON_CHARS) {
            player.sendSystemMessage(Component.literal("Recipe JSON exceeds the editor's size limit."));
            return;
        }
        MinecraftServer server = player.level().getServer();
        RecipeOverrideStore.EditResult result = RecipeOverrideStore.saveOrRestore(
                server, payload.recipeId(), payload.json(), payload.restore());
        if (!result.success()) {
            player.sendSystemMessage(Component.literal(result.message()));
            return;
        }
        // The reload completes asynchronously and its callback may run off the main thread, so
        // server.execute moves back there before messaging the player or resyncing.
        RecipeOverrideStore.reloadWithOverrides(server).whenComplete((ignored, throwable) -> server.execute(() -> {
            if (throwable != null) {
                player.sendSystemMessage(Component.literal("Recipe reload failed; check the server log."));
                return;
            }
            player.sendSystemMessage(Component.literal(result.message()));
            syncHiddenRecipesToAll(server);
            openEditor(player);
        }));
    }
    /**
     * Has a side effect: a player without permission is told so before false is returned, so
     * callers return without sending their own message.
     */
    private static boolean isEditor(ServerPlayer player) {
        if (player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return true;
        player.sendSystemMessage(Component.literal("You do not have permission to edit recipes."));
        return false;
    }
}
