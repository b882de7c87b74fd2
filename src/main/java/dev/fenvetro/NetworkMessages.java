/*
 * Declares the mod's custom payloads and registers them with NeoForge's payload registrar. Each
 * payload is a record with a TYPE identifier under the mod namespace and a StreamCodec that writes
 * the listed components in order and rebuilds the record through its constructor, so codec order
 * and component order must stay aligned. Client-bound payloads carry the recipe catalog,
 * per-player hidden-recipe lists and JSON replies. Server-bound payloads carry rule edits, JSON
 * requests and JSON saves, each handed to a Networking method. The two chunk constants bound how
 * large JSON strings are split across packets.
 */
package dev.fenvetro;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NetworkMessages {
    /**
     * Characters per chunk for the catalog and hidden-list JSON, kept well under the string length
     * cap of ByteBufCodecs.STRING_UTF8 so a single chunk always encodes.
     */
    public static final int CATALOG_CHUNK_SIZE = 8_000;
    /**
     * Upper bound on chunks per transfer; with 8,000-character chunks this allows up to 4,096,000
     * characters before Networking refuses to send.
     */
    public static final int MAX_CATALOG_CHUNKS = 512;

    private NetworkMessages() {
    }

    /**
     * Called once on the mod bus; each payload type must be registered here before either side can
     * send it.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Version string the registrar attaches to every payload registered below, so both sides
        // have to register the same value.
        PayloadRegistrar registrar = event.registrar("7");
        // Client-bound payloads are registered with only a codec, while the server-bound ones
        // below also name the Networking method that handles them.
        registrar.playToClient(RecipeCatalog.TYPE, RecipeCatalog.STREAM_CODEC);
        registrar.playToClient(HiddenRecipeList.TYPE, HiddenRecipeList.STREAM_CODEC);
        registrar.playToServer(SaveRecipeRule.TYPE, SaveRecipeRule.STREAM_CODEC, Networking::saveRule);
        registrar.playToServer(DeleteRecipeRule.TYPE, DeleteRecipeRule.STREAM_CODEC, Networking::deleteRule);
        registrar.playToServer(SetRecipeRuleEnabled.TYPE, SetRecipeRuleEnabled.STREAM_CODEC, Networking::setRecipeRuleEnabled);
        registrar.playToServer(RecipeJsonRequest.TYPE, RecipeJsonRequest.STREAM_CODEC, Networking::requestRecipeJson);
        registrar.playToClient(RecipeJsonData.TYPE, RecipeJsonData.STREAM_CODEC);
        registrar.playToServer(SaveRecipeJson.TYPE, SaveRecipeJson.STREAM_CODEC, Networking::saveRecipeJson);
        registrar.playToServer(AccessRulesJsonRequest.TYPE, AccessRulesJsonRequest.STREAM_CODEC, Networking::requestAccessRulesJson);
        registrar.playToServer(SaveAccessRulesJson.TYPE, SaveAccessRulesJson.STREAM_CODEC, Networking::saveAccessRulesJson);
        registrar.playToClient(AccessRulesJsonData.TYPE, AccessRulesJsonData.STREAM_CODEC);
    }

    /** A single chunk of the JSON catalog. Large catalogs are split across several packets. */
    public record RecipeCatalog(int chunkIndex, int chunkCount, String json) implements CustomPacketPayload {
        /**
         * The identifier path must be unique among the mod's payloads because the TYPE is how the
         * registrar matches incoming packets to this codec.
         */
        public static final Type<RecipeCatalog> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "recipe_catalog"));
        /**
         * Wire layout is index, count, then the JSON slice; the receiver needs the count to know
         * when all chunks of one transfer have arrived.
         */
        public static final StreamCodec<ByteBuf, RecipeCatalog> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, RecipeCatalog::chunkIndex,
                ByteBufCodecs.VAR_INT, RecipeCatalog::chunkCount,
                ByteBufCodecs.STRING_UTF8, RecipeCatalog::json,
                RecipeCatalog::new);

        /**
         * Returning the shared TYPE is what lets the registered codec be found when this record is
         * sent.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Hidden recipe ids for the receiving client. Chunked for large packs. */
    public record HiddenRecipeList(int chunkIndex, int chunkCount, String json) implements CustomPacketPayload {
        public static final Type<HiddenRecipeList> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "hidden_recipe_list"));
        /**
         * Same index, count and slice layout as the catalog, filled by
         * Networking.sendHiddenRecipeList from the per-player hidden list.
         */
        public static final StreamCodec<ByteBuf, HiddenRecipeList> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, HiddenRecipeList::chunkIndex,
                ByteBufCodecs.VAR_INT, HiddenRecipeList::chunkCount,
                ByteBufCodecs.STRING_UTF8, HiddenRecipeList::json,
                HiddenRecipeList::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Save one recipe's access rule: craft and JEI modes with their player UUID lists. */
    public record SaveRecipeRule(
            String recipeId,
            String mode,
            List<String> playerUuids,
            String jeiMode,
            List<String> jeiPlayerUuids,
            boolean hideInJei,
            boolean disabled
    ) implements CustomPacketPayload {
        public static final Type<SaveRecipeRule> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "save_recipe_rule"));
        /**
         * Seven fields in component order; each UUID list is written as a VarInt count followed by
         * that many strings, and the two booleans come last.
         */
        public static final StreamCodec<ByteBuf, SaveRecipeRule> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SaveRecipeRule::recipeId,
                ByteBufCodecs.STRING_UTF8, SaveRecipeRule::mode,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), SaveRecipeRule::playerUuids,
                ByteBufCodecs.STRING_UTF8, SaveRecipeRule::jeiMode,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), SaveRecipeRule::jeiPlayerUuids,
                ByteBufCodecs.BOOL, SaveRecipeRule::hideInJei,
                ByteBufCodecs.BOOL, SaveRecipeRule::disabled,
                SaveRecipeRule::new);

        /**
         * Decoded lists are replaced with unmodifiable copies so the record cannot change after
         * construction; List.copyOf throws NullPointerException on a null list or null element.
         */
        public SaveRecipeRule {
            playerUuids = List.copyOf(playerUuids);
            jeiPlayerUuids = List.copyOf(jeiPlayerUuids);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Asks the server to remove the saved rule for one recipe id; handled by
     * Networking.deleteRule.
     */
    public record DeleteRecipeRule(String recipeId) implements CustomPacketPayload {
        public static final Type<DeleteRecipeRule> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "delete_recipe_rule"));
        public static final StreamCodec<ByteBuf, DeleteRecipeRule> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, DeleteRecipeRule::recipeId,
                DeleteRecipeRule::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Turns one saved rule on or off without resending its modes or player lists; handled by
     * Networking.setRecipeRuleEnabled.
     */
    public record SetRecipeRuleEnabled(String recipeId, boolean enabled) implements CustomPacketPayload {
        public static final Type<SetRecipeRuleEnabled> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "set_recipe_rule_enabled"));
        public static final StreamCodec<ByteBuf, SetRecipeRuleEnabled> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SetRecipeRuleEnabled::recipeId,
                ByteBufCodecs.BOOL, SetRecipeRuleEnabled::enabled,
                SetRecipeRuleEnabled::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Empty request for the full access-rules JSON; it has no fields to carry.
     */
    public record AccessRulesJsonRequest() implements CustomPacketPayload {
        public static final Type<AccessRulesJsonRequest> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "access_rules_json_request"));
        /**
         * StreamCodec.unit writes no bytes and decodes to the one instance given here.
         */
        public static final StreamCodec<ByteBuf, AccessRulesJsonRequest> STREAM_CODEC = StreamCodec.unit(new AccessRulesJsonRequest());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries a whole replacement access-rules document, which Networking bounds by both character
     * and UTF-8 byte count before applying it.
     */
    public record SaveAccessRulesJson(String json) implements CustomPacketPayload {
        public static final Type<SaveAccessRulesJson> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "save_access_rules_json"));
        public static final StreamCodec<ByteBuf, SaveAccessRulesJson> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SaveAccessRulesJson::json,
                SaveAccessRulesJson::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Reply to a rules request or save: json may be empty when the stored document is too large,
     * message explains the outcome, and saved is true only after a successful replacement.
     */
    public record AccessRulesJsonData(String json, String message, boolean saved) implements CustomPacketPayload {
        public static final Type<AccessRulesJsonData> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "access_rules_json_data"));
        public static final StreamCodec<ByteBuf, AccessRulesJsonData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, AccessRulesJsonData::json,
                ByteBufCodecs.STRING_UTF8, AccessRulesJsonData::message,
                ByteBufCodecs.BOOL, AccessRulesJsonData::saved,
                AccessRulesJsonData::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * Asks for the current JSON of one recipe; the server answers with RecipeJsonData.
     */
    public record RecipeJsonRequest(String recipeId) implements CustomPacketPayload {
        public static final Type<RecipeJsonRequest> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "recipe_json_request"));
        public static final StreamCodec<ByteBuf, RecipeJsonRequest> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RecipeJsonRequest::recipeId,
                RecipeJsonRequest::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    /**
     * json is sent empty when the recipe could not be read or exceeds the editor limit, with
     * message saying which; hasOverride reports whether an override is stored for the id.
     */
    public record RecipeJsonData(String recipeId, String json, boolean hasOverride, String message) implements CustomPacketPayload {
        public static final Type<RecipeJsonData> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "recipe_json_data"));
        public static final StreamCodec<ByteBuf, RecipeJsonData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RecipeJsonData::recipeId,
                ByteBufCodecs.STRING_UTF8, RecipeJsonData::json,
                ByteBufCodecs.BOOL, RecipeJsonData::hasOverride,
                ByteBufCodecs.STRING_UTF8, RecipeJsonData::message,
                RecipeJsonData::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    /**
     * When restore is true the server is asked to drop the override instead of storing json; both
     * cases go through RecipeOverrideStore.saveOrRestore.
     */
    public record SaveRecipeJson(String recipeId, String json, boolean restore) implements CustomPacketPayload {
        public static final Type<SaveRecipeJson> TYPE = new Type<>(Identifier.fromNamespaceAndPath(FenveTroMod.MOD_ID, "save_recipe_json"));
        public static final StreamCodec<ByteBuf, SaveRecipeJson> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SaveRecipeJson::recipeId,
                ByteBufCodecs.STRING_UTF8, SaveRecipeJson::json,
                ByteBufCodecs.BOOL, SaveRecipeJson::restore,
                SaveRecipeJson::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

}
