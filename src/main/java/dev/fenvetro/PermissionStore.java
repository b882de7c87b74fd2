/*
 * Keeps per-recipe access rules in a sorted in-memory map that is loaded from the world's
 * permissions JSON when the server starts and rewritten to disk whenever a rule is saved, deleted,
 * toggled or replaced wholesale. Each change builds a copy of the map and writes it through a
 * temporary file. Only after that write succeeds is the copy swapped into the shared map, so a
 * failed write leaves the previous rules in force. The crafting checks read the live map.
 * catalogJson and hiddenItemsJson combine it with the server's loaded recipes and player names to
 * build JSON text. A null rulesFile means the store cannot save, and every public mutator returns
 * false until load has set it.
 */
package dev.fenvetro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.RecipeCraftingHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

public final class PermissionStore {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Keyed by recipe id string; the TreeMap keeps ids sorted, so saved and exported JSON list
	 * rules in id order.
	 */
	private static final Map<String, RecipeRule> RULES = new TreeMap<>();

	/**
	 * Null before load runs and after a failed read; each public mutator checks it before writing.
	 */
	private static Path rulesFile;

	private PermissionStore() {
	}

	/**
	 * Until this runs, rulesFile is null, so every save, delete, toggle or replace returns false.
	 */
	public static void onServerStarted(final ServerStartedEvent event) {
		load(event.getServer());
	}

	/**
	 * Reloads from the world's data folder; a missing file leaves the rule map empty, but
	 * rulesFile is still set so later saves can create it. A file that cannot be read leaves
	 * rulesFile unset, so no save overwrites the rules stored in it.
	 */
	private static void load(final MinecraftServer server) {
		// Clearing first means rules from an earlier load never survive into a world that has no
		// rules file.
		RULES.clear();
		rulesFile = server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("fenvetro")
				.resolve("permissions.json");

		if (!Files.exists(rulesFile)) {
			return;
		}

		try {
			final JsonObject root = JsonParser.parseString(Files.readString(rulesFile)).getAsJsonObject();
			final JsonObject savedRules = root.getAsJsonObject("rules");
			if (savedRules != null) {
				for (final var entry : savedRules.entrySet()) {
					// Non-object entries are skipped silently rather than failing the whole load.
					if (!entry.getValue().isJsonObject()) {
						continue;
					}

					final JsonObject value = entry.getValue().getAsJsonObject();
					// A per-entry try drops only the bad rule; for example, a missing "mode" makes
					// value.get return null and the call on it throws, which is caught below.
					try {
						final var mode = AccessMode.parse(value.get("mode").getAsString());
						final var uuids = readUuids(value.get("uuids"), entry.getKey());
						final boolean hideInJei = value.has("hideInJei") && value.get("hideInJei").getAsBoolean();
						// Without a stored jeiMode, the JEI mode is derived: hideInJei true with
						// mode WHITELIST gives a JEI WHITELIST, and any other combination gives
						// OPEN.
						final var jeiMode = value.has("jeiMode") ? AccessMode.parse(value.get("jeiMode").getAsString()) :
								hideInJei && mode == AccessMode.WHITELIST ? AccessMode.WHITELIST : AccessMode.OPEN;
						// Without stored jeiUuids, a JEI whitelist reuses the crafting list; e.g.
						// mode WHITELIST, hideInJei true, uuids [A] loads as JEI WHITELIST [A],
						// otherwise the JEI list is empty.
						final var jeiUuids = value.has("jeiUuids") ? readUuids(value.get("jeiUuids"), entry.getKey()) :
								jeiMode == AccessMode.WHITELIST ? uuids : Set.<UUID>of();
						final boolean disabled = value.has("disabled") && value.get("disabled").getAsBoolean();
						// Absent flags default to disabled=false and enabled=true.
						final boolean enabled = !value.has("enabled") || value.get("enabled").getAsBoolean();
						RULES.put(entry.getKey(), new RecipeRule(mode, uuids, jeiMode, jeiUuids, hideInJei, disabled, enabled));
					} catch (final RuntimeException exception) {
						LOGGER.warn("Ignoring invalid access rule for recipe {}", entry.getKey());
					}
				}
			}
			// The legacy "permissions" object maps ids to UUID arrays, each becoming a crafting
			// WHITELIST with OPEN JEI access; ids already read from "rules" win, and arrays with
			// no valid UUID add no rule.
			final JsonObject legacyPermissions = root.getAsJsonObject("permissions");
			if (legacyPermissions != null) {
				for (final var entry : legacyPermissions.entrySet()) {
					if (RULES.containsKey(entry.getKey()) || !entry.getValue().isJsonArray()) {
						continue;
					}
					final var uuids = readUuids(entry.getValue(), entry.getKey());
					if (!uuids.isEmpty()) {
						RULES.put(entry.getKey(), new RecipeRule(AccessMode.WHITELIST, uuids,
								AccessMode.OPEN, Set.of(), false, false, true));
					}
				}
			}
		} catch (final Exception exception) {
			// Reached on unreadable files, malformed JSON or a non-object root; clearing rulesFile
			// keeps later saves from replacing the stored rules.
			LOGGER.error("Could not read Limited Recipe permissions from {}", rulesFile, exception);
			rulesFile = null;
		}
	}

	/**
	 * An id with no rule, or with enabled false, allows everyone.
	 */
	public static boolean isAllowed(final Player player, final String recipeId) {
		final RecipeRule rule = RULES.get(recipeId);
		if (rule == null || !rule.enabled()) {
			return true;
		}
		final boolean listed = rule.uuids().contains(player.getUUID());
		// A whitelist ignores the disabled flag: listed players can still craft, and unlisted ones
		// never can.
		if (rule.mode() == AccessMode.WHITELIST) {
			return listed;
		}
		// For OPEN and BLACKLIST rules, disabled blocks every player.
		if (rule.disabled()) {
			return false;
		}
		return switch (rule.mode()) {
			case OPEN -> true;
			case WHITELIST -> listed;
			case BLACKLIST -> !listed;
		};
	}

	/**
	 * True only when an enabled, disabled rule blocks everyone: any OPEN or BLACKLIST rule, or a
	 * WHITELIST whose list is empty.
	 */
	public static boolean isGloballyDisabled(final String recipeId) {
		final RecipeRule rule = RULES.get(recipeId);
		return rule != null && rule.enabled() && rule.disabled() &&
				(rule.mode() != AccessMode.WHITELIST || rule.uuids().isEmpty());
	}

	public static boolean blocksAutomatedOutput(final String recipeId) {
		final RecipeRule rule = RULES.get(recipeId);
		// Any enabled rule that is disabled or not OPEN blocks automation; e.g. a BLACKLIST rule
		// with an empty list still returns true.
		return rule != null && rule.enabled() && (rule.disabled() || rule.mode() != AccessMode.OPEN);
	}

	public static RecipeHolder<?> recipeUsedBy(final Container container) {
		// Null for containers that do not implement RecipeCraftingHolder.
		return container instanceof RecipeCraftingHolder holder ? holder.getRecipeUsed() : null;
	}

	public static boolean supportsPlayerAccess(final MinecraftServer server, final String recipeId) {
		final RecipeHolder<?> recipe = findRecipe(server, recipeId);
		// False both for ids that match no loaded recipe and for campfire-cooking recipes.
		return recipe != null && recipe.value().getType() != RecipeType.CAMPFIRE_COOKING;
	}

	public static boolean saveRule(final MinecraftServer server, final String recipeId, final AccessMode mode,
			final Collection<UUID> playerUuids, final AccessMode jeiMode, final Collection<UUID> jeiPlayerUuids,
			final boolean hideInJei, final boolean disabled) {
		// Rejects saves before the server has started or when its rules file could not be read,
		// and ids that match no loaded recipe.
		if (rulesFile == null || mode == null || jeiMode == null || !isLoadedRecipe(server, recipeId)) {
			return false;
		}

		// The copy leaves RULES untouched unless writeRules succeeds.
		final Map<String, RecipeRule> updatedRules = new TreeMap<>(RULES);
		final RecipeRule previous = RULES.get(recipeId);
		// An existing rule keeps its enabled flag, and a new rule starts enabled, so saving never
		// re-enables a switched-off rule.
		final boolean enabled = previous == null || previous.enabled();
		updatedRules.put(recipeId, new RecipeRule(mode, new LinkedHashSet<>(playerUuids), jeiMode,
				new LinkedHashSet<>(jeiPlayerUuids), hideInJei, disabled, enabled));
		return writeRules(updatedRules);
	}

	public static boolean deleteRule(final String recipeId) {
		// Returns false without touching the file for ids over 256 characters or ids with no rule.
		if (rulesFile == null || recipeId == null || recipeId.length() > 256 || !RULES.containsKey(recipeId)) {
			return false;
		}
		final Map<String, RecipeRule> updatedRules = new TreeMap<>(RULES);
		updatedRules.remove(recipeId);
		return writeRules(updatedRules);
	}

	public static boolean setRuleEnabled(final String recipeId, final boolean enabled) {
		if (rulesFile == null || recipeId == null || recipeId.length() > 256) {
			return false;
		}
		final RecipeRule current = RULES.get(recipeId);
		if (current == null) {
			return false;
		}
		final Map<String, RecipeRule> updatedRules = new TreeMap<>(RULES);
		// Every other field of the current rule is carried over unchanged.
		updatedRules.put(recipeId, new RecipeRule(current.mode(), current.uuids(), current.jeiMode(),
				current.jeiUuids(), current.hideInJei(), current.disabled(), enabled));
		return writeRules(updatedRules);
	}

	/**
	 * Produces the same "rules" shape that replaceAccessRulesJson accepts, so the output can be
	 * edited and sent back.
	 */
	public static String accessRulesJson() {
		final JsonObject root = new JsonObject();
		root.add("rules", rulesJsonObject(RULES));
		return GSON.toJson(root);
	}

	public static boolean replaceAccessRulesJson(final String json) {
		// Limits here are 65536 characters, 20000 rules, 256-character ids and 256 UUIDs per list;
		// unlike load, one bad entry rejects the whole document and nothing is written.
		if (rulesFile == null || json.length() > 65536) {
			return false;
		}
		// A missing "mode", a bad UUID string or a wrongly typed value throws and is caught below
		// as a rejection.
		try {
			final JsonObject root = JsonParser.parseString(json).getAsJsonObject();
			final JsonObject savedRules = root.getAsJsonObject("rules");
			if (savedRules == null || savedRules.size() > 20000) {
				return false;
			}
			final Map<String, RecipeRule> parsedRules = new TreeMap<>();
			for (final var entry : savedRules.entrySet()) {
				if (entry.getKey().isBlank() || entry.getKey().length() > 256 || !entry.getValue().isJsonObject()) {
					return false;
				}
				final JsonObject value = entry.getValue().getAsJsonObject();
				final AccessMode mode = AccessMode.parse(value.get("mode").getAsString());
				final JsonElement rawUuids = value.get("uuids");
				// Unlike load, "uuids" is required here and must be an array.
				if (rawUuids == null || !rawUuids.isJsonArray() || rawUuids.getAsJsonArray().size() > 256) {
					return false;
				}
				final Set<UUID> uuids = new LinkedHashSet<>();
				for (final JsonElement rawUuid : rawUuids.getAsJsonArray()) {
					uuids.add(UUID.fromString(rawUuid.getAsString()));
				}
				final boolean hideInJei = value.has("hideInJei") && value.get("hideInJei").getAsBoolean();
				final AccessMode jeiMode = value.has("jeiMode") ? AccessMode.parse(value.get("jeiMode").getAsString()) :
						hideInJei && mode == AccessMode.WHITELIST ? AccessMode.WHITELIST : AccessMode.OPEN;
				final JsonElement rawJeiUuids = value.get("jeiUuids");
				final Set<UUID> jeiUuids;
				if (rawJeiUuids == null) {
					// Same fallback as load: a JEI whitelist with no list of its own copies the
					// crafting list.
					jeiUuids = jeiMode == AccessMode.WHITELIST ? new LinkedHashSet<>(uuids) : new LinkedHashSet<>();
				} else if (!rawJeiUuids.isJsonArray() || rawJeiUuids.getAsJsonArray().size() > 256) {
					return false;
				} else {
					jeiUuids = new LinkedHashSet<>();
					for (final JsonElement rawUuid : rawJeiUuids.getAsJsonArray()) {
						jeiUuids.add(UUID.fromString(rawUuid.getAsString()));
					}
				}
				final boolean disabled = value.has("disabled") && value.get("disabled").getAsBoolean();
				final boolean enabled = !value.has("enabled") || value.get("enabled").getAsBoolean();
				parsedRules.put(entry.getKey(), new RecipeRule(mode, uuids, jeiMode, jeiUuids,
						hideInJei, disabled, enabled));
			}
			// The parsed map replaces all rules, so any id absent from the input is deleted.
			return writeRules(parsedRules);
		} catch (final RuntimeException exception) {
			LOGGER.warn("Rejected invalid Limited Recipe permissions JSON", exception);
			return false;
		}
	}

	/**
	 * Needs a non-null rulesFile; every caller checks it before calling.
	 */
	private static boolean writeRules(final Map<String, RecipeRule> updatedRules) {
		Path temporaryFile = null;
		try {
			final Path parent = rulesFile.getParent();
			Files.createDirectories(parent);

			final JsonObject root = new JsonObject();
			root.add("rules", rulesJsonObject(updatedRules));

			// The temporary file sits in the target directory, so the move below can be a rename
			// within one file system.
			temporaryFile = Files.createTempFile(parent, "permissions-", ".tmp");
			Files.writeString(temporaryFile, GSON.toJson(root));
			try {
				Files.move(temporaryFile, rulesFile, StandardCopyOption.ATOMIC_MOVE,
						StandardCopyOption.REPLACE_EXISTING);
			} catch (final AtomicMoveNotSupportedException exception) {
				Files.move(temporaryFile, rulesFile, StandardCopyOption.REPLACE_EXISTING);
			}
			// Memory is updated only after the file is replaced; on IOException RULES keeps its
			// old contents.
			RULES.clear();
			RULES.putAll(updatedRules);
			return true;
		} catch (final IOException exception) {
			LOGGER.error("Could not save Limited Recipe permissions to {}", rulesFile, exception);
			return false;
		} finally {
			// After a successful move the temporary path no longer exists and the delete does
			// nothing; after a failure it removes the leftover file.
			if (temporaryFile != null) {
				try {
					Files.deleteIfExists(temporaryFile);
				} catch (final IOException exception) {
					LOGGER.warn("Could not remove temporary recipe permission file {}", temporaryFile, exception);
				}
			}
		}
	}

	/**
	 * Writes all seven fields for every rule, so reloading the output never falls back to load's
	 * defaults.
	 */
	private static JsonObject rulesJsonObject(final Map<String, RecipeRule> source) {
		final JsonObject savedRules = new JsonObject();
		source.forEach((id, rule) -> {
			final JsonArray values = new JsonArray();
			rule.uuids().forEach(uuid -> values.add(uuid.toString()));
			final JsonObject value = new JsonObject();
			value.addProperty("mode", rule.mode().configName());
			value.add("uuids", values);
			value.addProperty("jeiMode", rule.jeiMode().configName());
			final JsonArray jeiValues = new JsonArray();
			rule.jeiUuids().forEach(uuid -> jeiValues.add(uuid.toString()));
			value.add("jeiUuids", jeiValues);
			value.addProperty("hideInJei", rule.hideInJei());
			value.addProperty("disabled", rule.disabled());
			value.addProperty("enabled", rule.enabled());
			savedRules.add(id, value);
		});
		return savedRules;
	}

	public static String catalogJson(final MinecraftServer server) {
		final JsonObject root = new JsonObject();

		final JsonArray recipes = new JsonArray();
		// Recipe ids are emitted as a sorted array, followed by a map from each recipe id to its
		// recipe type id.
		allRecipes(server).stream()
				.map(holder -> holder.id().identifier().toString())
				.sorted()
				.forEach(recipes::add);
		root.add("recipes", recipes);

		final JsonObject recipeTypes = new JsonObject();
		allRecipes(server).stream()
				.sorted((first, second) -> first.id().identifier().toString()
						.compareTo(second.id().identifier().toString()))
				.forEach(holder -> {
					final Identifier recipeTypeId =
							BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType());
					recipeTypes.addProperty(holder.id().identifier().toString(),
							recipeTypeId.toString());
				});
		root.add("recipeTypes", recipeTypes);

		root.add("rules", rulesJsonObject(RULES));

		final JsonArray players = new JsonArray();
		// Names come from the user cache first. Online players then overwrite them with put. UUIDs
		// found only in rules are added with putIfAbsent as "Unknown player", so a known name is
		// never replaced.
		final Map<UUID, String> knownPlayers = cachedPlayers(server);
		server.getPlayerList().getPlayers().forEach(player ->
				knownPlayers.put(player.getUUID(), player.getName().getString()));
		RULES.values().forEach(rule -> {
			rule.uuids().forEach(uuid -> knownPlayers.putIfAbsent(uuid, "Unknown player"));
			rule.jeiUuids().forEach(uuid -> knownPlayers.putIfAbsent(uuid, "Unknown player"));
		});
		// Sorted by name ignoring case; the sort is stable over the TreeMap's UUID order, so
		// entries with equal names stay in UUID order.
		knownPlayers.entrySet().stream()
				.sorted(Map.Entry.comparingByValue(String.CASE_INSENSITIVE_ORDER))
				.forEach(entry -> {
					final JsonObject player = new JsonObject();
					player.addProperty("name", entry.getValue());
					player.addProperty("uuid", entry.getKey().toString());
					players.add(player);
				});
		root.add("players", players);

		return GSON.toJson(root);
	}

	/**
	 * Builds, for one player, the sorted item ids and recipe ids that JEI should hide from that
	 * player.
	 */
	public static String hiddenItemsJson(final MinecraftServer server, final ServerPlayer player) {
		final var allRecipes = allRecipes(server);
		final Set<String> hidden = new TreeSet<>();
		final Set<String> hiddenRecipes = new TreeSet<>();
		final Set<String> jeiWhitelistOverrides = new LinkedHashSet<>();
		for (final RecipeHolder<?> holder : allRecipes) {
			final String id = holder.id().identifier().toString();
			final RecipeRule rule = RULES.get(id);
			// A recipe with no rule, or with a switched-off rule, is always visible.
			final boolean recipeVisible = rule == null || !rule.enabled() || canSeeInJei(rule, player.getUUID());
			if (!recipeVisible) {
				hiddenRecipes.add(id);
			}
			for (final ItemStack result : recipeOutputs(holder)) {
				if (result.isEmpty()) {
					continue;
				}
				final String itemId = BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
				if (rule != null && rule.enabled() && !recipeVisible) {
					hidden.add(itemId);
				}
				// Any enabled JEI-whitelist rule that lists this player marks its outputs as
				// overrides, whether or not that recipe is hidden.
				if (rule != null && rule.enabled() && rule.jeiMode() == AccessMode.WHITELIST &&
						rule.jeiUuids().contains(player.getUUID())) {
					jeiWhitelistOverrides.add(itemId);
				}
			}
		}
		// E.g. recipes A and B both make item X: A is hidden from the player, but B's JEI
		// whitelist lists them, so X is not hidden.
		hidden.removeAll(jeiWhitelistOverrides);
		// Also hide every recipe that produces one of the hidden items.
		allRecipes.stream()
				.filter(recipe -> recipeOutputs(recipe).stream()
						.filter(output -> !output.isEmpty())
						.map(output -> BuiltInRegistries.ITEM.getKey(output.getItem()).toString())
						.anyMatch(hidden::contains))
				.map(recipe -> recipe.id().identifier().toString())
				.forEach(hiddenRecipes::add);
		final JsonArray items = new JsonArray();
		hidden.forEach(items::add);
		final JsonArray recipes = new JsonArray();
		hiddenRecipes.forEach(recipes::add);
		final JsonObject root = new JsonObject();
		root.add("items", items);
		root.add("recipes", recipes);
		return GSON.toJson(root);
	}

	/**
	 * OPEN hides from all only when hideInJei is set. WHITELIST shows only listed players and
	 * ignores hideInJei. BLACKLIST hides from all when hideInJei is set, and otherwise hides only
	 * from listed players.
	 */
	private static boolean canSeeInJei(final RecipeRule rule, final UUID playerUuid) {
		final boolean listed = rule.jeiUuids().contains(playerUuid);
		return switch (rule.jeiMode()) {
			case OPEN -> !rule.hideInJei();
			case WHITELIST -> listed;
			case BLACKLIST -> !rule.hideInJei() && !listed;
		};
	}

	/**
	 * Returns a mutable map, empty when usercache.json is absent, not an array or unreadable;
	 * catalogJson adds to it.
	 */
	private static Map<UUID, String> cachedPlayers(final MinecraftServer server) {
		final Map<UUID, String> players = new TreeMap<>();
		final Path userCache = server.getServerDirectory().resolve("usercache.json");
		if (!Files.exists(userCache)) {
			return players;
		}
		try {
			final JsonElement parsed = JsonParser.parseString(Files.readString(userCache));
			if (!parsed.isJsonArray()) {
				return players;
			}
			for (final JsonElement entry : parsed.getAsJsonArray()) {
				if (!entry.isJsonObject()) {
					continue;
				}
				final JsonObject profile = entry.getAsJsonObject();
				try {
					final UUID uuid = UUID.fromString(profile.get("uuid").getAsString());
					final String name = profile.get("name").getAsString();
					players.put(uuid, name);
				} catch (final RuntimeException ignored) {
					// Skip malformed cache rows.
				}
			}
		} catch (final IOException exception) {
			LOGGER.warn("Could not read cached player profiles from {}", userCache, exception);
		}
		return players;
	}

	/**
	 * Lenient reader for load: null or non-array input gives an empty set, and each invalid
	 * element is logged and skipped.
	 */
	private static Set<UUID> readUuids(final JsonElement values, final String recipeId) {
		final Set<UUID> uuids = new LinkedHashSet<>();
		if (values == null || !values.isJsonArray()) {
			return uuids;
		}
		for (final JsonElement value : values.getAsJsonArray()) {
			try {
				uuids.add(UUID.fromString(value.getAsString()));
			} catch (final RuntimeException exception) {
				LOGGER.warn("Ignoring invalid player UUID in rule for {}", recipeId);
			}
		}
		return uuids;
	}

	private static boolean isLoadedRecipe(final MinecraftServer server, final String recipeId) {
		return findRecipe(server, recipeId) != null;
	}

	private static List<ItemStack> recipeOutputs(final RecipeHolder<?> holder) {
		try {
			// Display results are used first, capped at 64 stacks.
			final List<ItemStack> outputs = holder.value().display().stream()
					.flatMap(display -> display.result().resolveForStacks(ContextMap.EMPTY).stream())
					.limit(64)
					.toList();
			if (!outputs.isEmpty()) {
				return outputs;
			}
			// When the display yields no stacks, assemble the recipe with an empty input instead.
			if (holder.value() instanceof CraftingRecipe recipe) {
				return List.of(recipe.assemble(CraftingInput.EMPTY));
			}
			if (holder.value() instanceof SingleItemRecipe singleRecipe) {
				return List.of(singleRecipe.assemble(new SingleRecipeInput(ItemStack.EMPTY)));
			}
		} catch (final RuntimeException exception) {
			// Any runtime failure yields an empty output list, logged only at debug level.
			LOGGER.debug("Could not resolve JEI output display for recipe {}", holder.id(), exception);
		}
		return List.of();
	}

	private static RecipeHolder<?> findRecipe(final MinecraftServer server, final String recipeId) {
		// Scans every loaded recipe on each call; null when no id matches.
		return allRecipes(server).stream()
				.filter(holder -> holder.id().identifier().toString().equals(recipeId))
				.findFirst()
				.orElse(null);
	}

	private static Collection<RecipeHolder<?>> allRecipes(final MinecraftServer server) {
		// Recipes are read through the overworld's recipe access.
		return server.overworld().recipeAccess().getRecipes();
	}

	private record RecipeRule(AccessMode mode, Set<UUID> uuids, AccessMode jeiMode, Set<UUID> jeiUuids,
							  boolean hideInJei, boolean disabled, boolean enabled) {
		/**
		 * Set.copyOf makes both sets unmodifiable, so a stored rule cannot be changed through the
		 * collections that were passed in.
		 */
		private RecipeRule {
			uuids = Set.copyOf(uuids);
			jeiUuids = Set.copyOf(jeiUuids);
		}
	}
}
