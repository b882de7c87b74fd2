/*
 * Drives the mod's client screens through the example Game as a player would, by typing into
 * fields and clicking labels. It then checks what ended up on the server: the rules in
 * PermissionStore's JSON, chat replies, the recipes the example's JEI hides, and override files on
 * disk. Most tests start from openEditor, which starts a game in the temporary folder and runs
 * /recipeaccess. Screen checks match screenText, where typed fields show between angle brackets
 * and buttons between square brackets.
 */
package dev.fenvetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.fenvetro.client.AccessRulesJsonScreen;
import dev.fenvetro.client.RecipeAccessScreen;
import dev.fenvetro.client.RecipeJsonScreen;
import dev.fenvetro.example.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4 to J9, driven through the mod's screens as a player clicks and types them in the example. */
class ScreensTest {
    @TempDir
    Path dir;

    /**
     * The applied-rules test skips this and starts the game itself, so it can store rules before
     * the editor opens.
     */
    private Game openEditor() {
        Game game = NetworkJobsTest.start(dir);
        game.command("/recipeaccess");
        return game;
    }

    /**
     * Reads the saved rules straight from PermissionStore rather than from any screen, so
     * assertions see what the server kept.
     */
    private static JsonObject rules() {
        return JsonParser.parseString(PermissionStore.accessRulesJson()).getAsJsonObject().getAsJsonObject("rules");
    }

    /**
     * Where a saved override should land; override("stick") gives
     * world/datapacks/fenvetro_overrides/data/minecraft/recipe/stick.json.
     */
    private Path override(String path) {
        return dir.resolve("world/datapacks/fenvetro_overrides/data/minecraft/recipe/" + path + ".json");
    }

    /**
     * Clicks the labels in order and fails at the first one not found, printing the screen text so
     * the failing step shows.
     */
    private static void click(Game game, String... labels) {
        for (String label : labels) {
            assertTrue(game.click(label), label + "\n" + game.screenText());
        }
    }

    @Test
    void theEditorSavesARuleForTheTickedPlayersAndOffersCampfireRecipesOnlyAnyone() {
        Game game = openEditor();
        game.type(1, "torch");
        // Picks the torch, the whitelist mode and the one player to tick, then saves.
        click(game, "minecraft:torch", "Whitelist", "Dev", "Save recipe");
        JsonObject torch = rules().getAsJsonObject("minecraft:torch");
        assertEquals("whitelist", torch.get("mode").getAsString());
        // The whitelist holds exactly the ticked player, as a one-element JSON array.
        assertEquals("[\"" + game.player("Dev").getUUID() + "\"]", torch.get("uuids").toString());
        assertInstanceOf(RecipeAccessScreen.class, game.client().screen);
        String screen = game.screenText();
        // After saving, the editor stays open and counts one applied rule, summarised as a
        // whitelist of one player with JEI open to none.
        assertTrue(screen.contains("[Applied rules (1)]") && screen.contains("Craft: whitelist (1) | JEI: open (0)"), screen);

        game.type(1, "campfire");
        click(game, "minecraft:cooked_beef_from_campfire_cooking");
        screen = game.screenText();
        // Campfire recipes offer only Anyone: the other modes show in parentheses and clicking
        // Whitelist finds nothing, so it cannot be chosen.
        assertTrue(screen.contains("[[x] Anyone]  ([ ] Whitelist)  ([ ] Blacklist)"), screen);
        assertFalse(game.click("Whitelist"));
    }

    @Test
    void theServerRefusesBadRulesInChat() {
        Game game = openEditor();
        String campfire = "minecraft:cooked_beef_from_campfire_cooking";
        // Sends packets directly, past the screen's own checks, to test the server: an unknown
        // mode, a 36-character string that is not a UUID, and a whitelist on a campfire recipe.
        // The fourth, an open campfire rule with the last flag set, is accepted. So only three
        // refusals reach chat, and the campfire recipe is the one rule saved.
        ClientPacketDistributor.sendToServer(
                new NetworkMessages.SaveRecipeRule("minecraft:torch", "sometimes", List.of(), "open", List.of(), false, false),
                new NetworkMessages.SaveRecipeRule("minecraft:torch", "open", List.of("x".repeat(36)), "open", List.of(), false, false),
                new NetworkMessages.SaveRecipeRule(campfire, "whitelist", List.of(), "open", List.of(), false, false),
                new NetworkMessages.SaveRecipeRule(campfire, "open", List.of(), "open", List.of(), false, true));
        // Lets the packets be handled and their replies arrive before chat is read.
        game.runUntilIdle();
        assertEquals(List.of("That recipe rule has an invalid craft or JEI mode.",
                "That recipe rule contains an invalid UUID.",
                "This recipe type has no player-owned result slot; use global disable instead."), game.player("Dev").chat());
        assertEquals(List.of(campfire), List.copyOf(rules().keySet()));
    }

    @Test
    void theTypeFilterListsOnlyTheTickedTypesAndTheSearchIsKept() {
        Game game = openEditor();
        game.type(1, "iron");
        // Clears every type in the filter and keeps only Smelting.
        click(game, "Types", "Select none", "Smelting", "Confirm");
        String screen = game.screenText();
        // The search text stays in the field and the filter button counts 1 of 7 types.
        assertTrue(screen.contains("<iron>  [Types (1/7)]"), screen);
        assertTrue(screen.contains("[minecraft:iron_ingot_from_smelting_raw_iron [smelting]]"), screen);
        assertFalse(screen.contains("blasting]]"), screen);
        // With the search cleared the filter still applies, so the crafting torch recipe stays
        // out.
        game.type(1, "");
        assertFalse(game.screenText().contains("[minecraft:torch"));
    }

    @Test
    void appliedRulesTurnOffDeleteAfterConfirmationAndEdit() {
        Game game = NetworkJobsTest.start(dir);
        // Stores two rules behind the screens' back, stick hidden in JEI and torch disabled; the
        // applied-rules actions below act on stick first.
        assertTrue(PermissionStore.replaceAccessRulesJson(
                "{\"rules\":{\"minecraft:stick\":{\"mode\":\"open\",\"uuids\":[],\"hideInJei\":true},"
                        + "\"minecraft:torch\":{\"mode\":\"open\",\"uuids\":[],\"disabled\":true}}}"));
        game.command("/recipeaccess");
        click(game, "Applied rules (2)", "Turn rule off");
        // Turning a rule off keeps it in the file with enabled set to false.
        assertFalse(rules().getAsJsonObject("minecraft:stick").get("enabled").getAsBoolean());
        assertEquals("[chat] Recipe rule turned off: minecraft:stick", "[chat] " + game.player("Dev").chat().getLast());

        // Delete takes two clicks: the first only turns the button into Confirm?, and the rule
        // stays until that is clicked.
        click(game, "Delete rule");
        assertTrue(rules().has("minecraft:stick"));
        click(game, "Confirm?");
        assertEquals(List.of("minecraft:torch"), List.copyOf(rules().keySet()));

        // Edit rule acts on the remaining torch rule, reopening the editor with it selected and
        // its disable box ticked.
        click(game, "Edit rule");
        assertInstanceOf(RecipeAccessScreen.class, game.client().screen);
        assertTrue(game.screenText().contains("[> minecraft:torch [crafting]]"), game.screenText());
        assertTrue(game.screenText().contains("[[x] Disable recipe for everyone]"), game.screenText());
    }

    @Test
    void theRulesJsonEditorAppliesAValidEditAndKeepsARefusedOne() {
        Game game = openEditor();
        click(game, "Applied rules", "Rules JSON");
        assertInstanceOf(AccessRulesJsonScreen.class, game.client().screen);
        assertTrue(game.screenText().contains("<" + PermissionStore.accessRulesJson() + ">"));

        // Mode nope is refused, so the screen keeps the typed text, shows the error and stores no
        // rule.
        String refused = "{\"rules\":{\"minecraft:stick\":{\"mode\":\"nope\",\"uuids\":[]}}}";
        game.type(1, refused);
        click(game, "Save and apply");
        assertTrue(game.screenText().contains("<" + refused + ">"));
        assertTrue(game.screenText().contains("Invalid permissions JSON or the file could not be saved."));
        assertEquals(0, rules().size());

        // A valid edit replaces the rules, and its hideInJei makes the example's JEI hide the
        // stick recipe.
        game.type(1, "{\"rules\":{\"minecraft:stick\":{\"mode\":\"open\",\"uuids\":[],\"hideInJei\":true}}}");
        click(game, "Save and apply");
        assertTrue(game.screenText().contains("Permissions saved and applied on the server."), game.screenText());
        assertTrue(rules().getAsJsonObject("minecraft:stick").get("hideInJei").getAsBoolean());
        assertEquals(java.util.Set.of("minecraft:stick"), game.jei().hiddenRecipes());
    }

    @Test
    void theRecipeJsonEditorSavesAnOverrideAndRestoresTheOriginal() throws Exception {
        Game game = openEditor();
        click(game, "minecraft:stick", "JSON");
        assertInstanceOf(RecipeJsonScreen.class, game.client().screen);
        String original = RecipeOverrideStore.currentRecipeJson(game.server(), "minecraft:stick");
        assertTrue(game.screenText().contains("<" + original + ">"));
        // With no override saved yet, there is no restore button to click.
        assertFalse(game.click("Restore original"));

        // Changes the stick's output count from 4 to 2 by editing the JSON text.
        game.type(1, original.replace("\"count\": 4", "\"count\": 2"));
        // Going back and reopening JSON lets the check below see that the screen now marks the
        // recipe as a world override.
        click(game, "Save and reload", "Back", "JSON");
        assertTrue(Files.readString(override("stick")).contains("\"count\": 2"));
        assertTrue(game.screenText().contains("WORLD OVERRIDE"));
        click(game, "Restore original");
        assertFalse(Files.exists(override("stick")));
        // Restoring deletes the file and reloads, so the server reports the original JSON again.
        assertEquals(original, RecipeOverrideStore.currentRecipeJson(game.server(), "minecraft:stick"));
    }

    @Test
    void theSlotEditorChangesAGridSlotThroughThePickerAndRefusesLayoutsItCannotShow() throws Exception {
        Game game = openEditor();
        click(game, "minecraft:torch", "Edit slots");
        assertTrue(game.screenText().contains("{minecraft:coal}"), game.screenText());
        // Clicking the coal slot opens an item picker whose search is then narrowed to diamond.
        click(game, "minecraft:coal");
        game.type(1, "diam");
        click(game, "minecraft:diamond");
        String screen = game.screenText();
        assertTrue(screen.contains("{minecraft:diamond}") && screen.contains("Slot changed."), screen);
        click(game, "Save and reload");
        assertTrue(Files.readString(override("torch")).contains("\"minecraft:diamond\""));

        // The shulker box recipe is crafting_transmute, a layout the slot editor cannot draw. It
        // shows a message and no slot prompt, and Save and reload appears in parentheses, the form
        // Whitelist took when it could not be clicked.
        click(game, "minecraft:black_shulker_box", "Edit slots");
        screen = game.screenText();
        assertTrue(screen.contains("This recipe type has no recognized item-slot layout. Use Raw JSON."), screen);
        assertFalse(screen.contains("Choose an input or output slot"), screen);
        assertTrue(screen.contains("(Save and reload)"), screen);
        click(game, "Raw JSON");
        assertTrue(game.screenText().contains("crafting_transmute"));
    }
}
