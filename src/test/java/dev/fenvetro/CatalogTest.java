/*
 * Checks the JSON that PermissionStore builds for the rule editor's catalog and for each player's
 * hidden JEI lists, on a server started through PermissionStoreTest.startServer. Each test sets
 * rules with replaceAccessRulesJson or saveRule, then parses the returned string with Gson and
 * compares names, order and contents. usercache.json and the rules file live in the folder JUnit
 * gives the test.
 */
package dev.fenvetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules behind J3 (the editor's catalog) and J10 (what each player's JEI hides). */
class CatalogTest {
    @TempDir
    Path dir;

    /**
     * Copies a JSON array of strings into a list in array order, so assertions can check order as
     * well as contents; getAsString fails on an element that is not a string.
     */
    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        array.forEach(value -> values.add(value.getAsString()));
        return values;
    }

    @Test
    void theCatalogListsEveryRecipeSortedWithItsTypeAndTheKnownPlayers() throws Exception {
        // The second cache entry has neither name nor uuid, and the players asserted below show no
        // row for it.
        Files.writeString(dir.resolve("usercache.json"),
                "[{\"name\":\"zed\",\"uuid\":\"00000000-0000-0000-0000-000000000001\"},{\"bad\":1}]");
        MinecraftServer server = PermissionStoreTest.startServer(dir);
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, "Alex", 0));
        // The stick rule whitelists a UUID that neither the cache nor the online players name,
        // which leaves the Unknown player entry in the list below.
        assertTrue(PermissionStore.replaceAccessRulesJson(
                "{\"rules\":{\"minecraft:stick\":{\"mode\":\"whitelist\",\"uuids\":[\"00000000-0000-0000-0000-000000000002\"]}}}"));

        JsonObject catalog = JsonParser.parseString(PermissionStore.catalogJson(server)).getAsJsonObject();
        List<String> recipes = strings(catalog.getAsJsonArray("recipes"));
        assertEquals(12, recipes.size());
        // Copying into a TreeSet and back yields the list in natural order without repeats, so
        // equality proves the catalog is already sorted and has no duplicate ids.
        assertEquals(new ArrayList<>(new TreeSet<>(recipes)), recipes);
        JsonObject types = catalog.getAsJsonObject("recipeTypes");
        assertEquals("minecraft:crafting", types.get("minecraft:black_shulker_box").getAsString());
        assertEquals("minecraft:campfire_cooking", types.get("minecraft:cooked_beef_from_campfire_cooking").getAsString());
        assertEquals("minecraft:smithing", types.get("minecraft:netherite_sword_smithing").getAsString());
        assertTrue(catalog.getAsJsonObject("rules").has("minecraft:stick"));
        List<String> players = new ArrayList<>();
        catalog.getAsJsonArray("players").forEach(player -> players.add(player.getAsJsonObject().get("name").getAsString()));
        // Alex is online, zed comes from the cache and the whitelisted stranger shows as Unknown
        // player, in that order.
        assertEquals(List.of("Alex", "Unknown player", "zed"), players);
    }

    /**
     * saveRule returns false for an id the server has not loaded and stores nothing, while an
     * all-open rule for a loaded recipe is still kept as its own entry.
     */
    @Test
    void savingARuleNeedsALoadedRecipe() {
        MinecraftServer server = PermissionStoreTest.startServer(dir);
        assertFalse(PermissionStore.saveRule(server, "minecraft:missing", AccessMode.OPEN, Set.of(), AccessMode.OPEN,
                Set.of(), true, false));
        assertTrue(PermissionStore.saveRule(server, "minecraft:torch", AccessMode.OPEN, Set.of(), AccessMode.OPEN,
                Set.of(), true, false));
        assertEquals(Set.of("minecraft:torch"),
                JsonParser.parseString(PermissionStore.accessRulesJson()).getAsJsonObject().getAsJsonObject("rules").keySet());
    }

    @Test
    void eachPlayerHidesTheRecipesAndItemsItsJeiRulesHide() {
        MinecraftServer server = PermissionStoreTest.startServer(dir);
        ServerPlayer alex = new ServerPlayer(server, "Alex", 0);
        ServerPlayer bob = new ServerPlayer(server, "Bob", 0);
        // %1$s becomes Alex's UUID and %2$s Bob's, so torch's JEI whitelist names Alex and stick's
        // JEI blacklist names Bob.
        assertTrue(PermissionStore.replaceAccessRulesJson("""
                {"rules": {
                  "minecraft:torch": {"mode": "open", "uuids": [], "jeiMode": "whitelist", "jeiUuids": ["%1$s"]},
                  "minecraft:stick": {"mode": "open", "uuids": [], "jeiMode": "blacklist", "jeiUuids": ["%2$s"]},
                  "minecraft:iron_ingot_from_smelting_raw_iron": {"mode": "open", "uuids": [], "hideInJei": true},
                  "minecraft:iron_ingot_from_blasting_raw_iron": {"mode": "open", "uuids": [], "jeiMode": "whitelist",
                      "jeiUuids": ["%1$s"]},
                  "minecraft:cooked_beef_from_smoking": {"mode": "open", "uuids": [], "hideInJei": true},
                  "minecraft:crafting_table": {"mode": "open", "uuids": [], "hideInJei": true, "enabled": false}
                }}""".formatted(alex.getUUID(), bob.getUUID())));

        JsonObject forAlex = JsonParser.parseString(PermissionStore.hiddenItemsJson(server, alex)).getAsJsonObject();
        // For Alex only cooked_beef disappears: the blasting recipe whitelisted for Alex stays
        // visible and so does iron_ingot, and the crafting_table rule, hideInJei but enabled
        // false, hides nothing.
        assertEquals(List.of("minecraft:cooked_beef"), strings(forAlex.getAsJsonArray("items")));
        // cooked_beef_from_campfire_cooking is hidden although no rule names it; both lists come
        // sorted by id.
        assertEquals(List.of("minecraft:cooked_beef_from_campfire_cooking", "minecraft:cooked_beef_from_smoking",
                "minecraft:iron_ingot_from_smelting_raw_iron"), strings(forAlex.getAsJsonArray("recipes")));

        JsonObject forBob = JsonParser.parseString(PermissionStore.hiddenItemsJson(server, bob)).getAsJsonObject();
        // Bob loses torch and stick through their JEI rules, and iron_ingot as well now that both
        // iron recipes are hidden from him.
        assertEquals(List.of("minecraft:cooked_beef", "minecraft:iron_ingot", "minecraft:stick", "minecraft:torch"),
                strings(forBob.getAsJsonArray("items")));
        assertEquals(List.of("minecraft:cooked_beef_from_campfire_cooking", "minecraft:cooked_beef_from_smoking",
                "minecraft:iron_ingot_from_blasting_raw_iron", "minecraft:iron_ingot_from_smelting_raw_iron",
                "minecraft:stick", "minecraft:torch"), strings(forBob.getAsJsonArray("recipes")));
    }
}
