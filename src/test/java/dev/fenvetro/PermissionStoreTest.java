/*
 * Checks how PermissionStore reads, validates and saves the access rules in
 * world/data/fenvetro/permissions.json under a temporary folder, and the decisions the crafting
 * mixins ask of it: who may take a result, whether a recipe is off for everyone, whether
 * automation may pull it, and which recipe a container used. Each test starts a server first, so
 * the rules come from whatever file its folder holds, and reads them back through accessRulesJson,
 * the check methods or the file itself.
 */
package dev.fenvetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dev.fenvetro.mixin.CraftingMenuMixin;

/** J2 (rules persist) and J11 (the rules the crafting mixins call). */
class PermissionStoreTest {
    @TempDir
    Path dir;

    /** A stand-in server on that folder, started as the game starts it for the mod. */
    static MinecraftServer startServer(Path folder) {
        // Only PermissionStore's handler gets the start event, not the bus, and it loads the rules
        // from this folder; calling it again reloads them from the file.
        MinecraftServer server = new MinecraftServer(folder);
        PermissionStore.onServerStarted(new ServerStartedEvent(server));
        return server;
    }

    private MinecraftServer start() {
        return startServer(dir);
    }

    private Path rulesFile() {
        return dir.resolve("world/data/fenvetro/permissions.json");
    }

    /**
     * accessRulesJson takes no server; it returns the rules PermissionStore holds after the last
     * start or accepted replacement.
     */
    private static JsonObject rules() {
        return JsonParser.parseString(PermissionStore.accessRulesJson()).getAsJsonObject().getAsJsonObject("rules");
    }

    @Test
    void craftRulesDecideWhoMayTakeAResultAndWhatAutomationMayPull() {
        MinecraftServer server = start();
        ServerPlayer alex = new ServerPlayer(server, "Alex", 0);
        ServerPlayer bob = new ServerPlayer(server, "Bob", 0);
        String a = alex.getUUID().toString();
        // %1$s becomes Alex's UUID; the mode BLACKLIST is in capitals and still acts as a
        // blacklist below.
        assertTrue(PermissionStore.replaceAccessRulesJson("""
                {"rules": {
                  "x:open": {"mode": "open", "uuids": []},
                  "x:white": {"mode": "whitelist", "uuids": ["%1$s"]},
                  "x:black": {"mode": "BLACKLIST", "uuids": ["%1$s"]},
                  "x:disabled": {"mode": "open", "uuids": [], "disabled": true},
                  "x:white_disabled": {"mode": "whitelist", "uuids": ["%1$s"], "disabled": true},
                  "x:empty_white_disabled": {"mode": "whitelist", "uuids": [], "disabled": true},
                  "x:off": {"mode": "whitelist", "uuids": [], "disabled": true, "enabled": false}
                }}""".formatted(a)));

        assertTrue(PermissionStore.isAllowed(bob, "x:none"));
        assertTrue(PermissionStore.isAllowed(bob, "x:open"));
        assertTrue(PermissionStore.isAllowed(alex, "x:white"));
        assertFalse(PermissionStore.isAllowed(bob, "x:white"));
        assertFalse(PermissionStore.isAllowed(alex, "x:black"));
        assertTrue(PermissionStore.isAllowed(bob, "x:black"));
        // disabled on an open rule refuses even Alex, while disabled with a whitelist still lets
        // the listed player craft and refuses only the rest.
        assertFalse(PermissionStore.isAllowed(alex, "x:disabled"));
        assertTrue(PermissionStore.isAllowed(alex, "x:white_disabled"));
        assertFalse(PermissionStore.isAllowed(bob, "x:white_disabled"));
        // enabled false switches the whole rule off: Bob may craft x:off despite its empty
        // whitelist and disabled flag, and it counts as neither disabled nor blocking.
        assertTrue(PermissionStore.isAllowed(bob, "x:off"));

        // Disabled counts for everyone only where no player is listed: x:white_disabled lists
        // Alex, so it is not, while x:empty_white_disabled lists nobody, so it is.
        assertTrue(PermissionStore.isGloballyDisabled("x:disabled"));
        assertFalse(PermissionStore.isGloballyDisabled("x:white_disabled"));
        assertTrue(PermissionStore.isGloballyDisabled("x:empty_white_disabled"));
        assertFalse(PermissionStore.isGloballyDisabled("x:off"));

        // Automation may pull results of unruled and open recipes, but not of a blacklisted or
        // disabled one.
        assertFalse(PermissionStore.blocksAutomatedOutput("x:none"));
        assertFalse(PermissionStore.blocksAutomatedOutput("x:open"));
        assertTrue(PermissionStore.blocksAutomatedOutput("x:black"));
        assertTrue(PermissionStore.blocksAutomatedOutput("x:disabled"));
        assertFalse(PermissionStore.blocksAutomatedOutput("x:off"));
    }

    @Test
    void theRecipeUsedComesOnlyFromContainersThatTrackOne() {
        MinecraftServer server = start();
        RecipeHolder<?> torch = server.overworld().recipeAccess().getRecipes().iterator().next();
        ResultContainer result = new ResultContainer();
        // A ResultContainer that has not been given a recipe reports null, then exactly the holder
        // set on it.
        assertNull(PermissionStore.recipeUsedBy(result));
        result.setRecipeUsed(torch);
        assertSame(torch, PermissionStore.recipeUsedBy(result));
        // A container built from a lambda tracks no recipe, so it gives null too.
        assertNull(PermissionStore.recipeUsedBy((slot, stack) -> { }));
    }

    @Test
    void theCraftingGridResultIsClearedForAPlayerNotAllowedTheRecipe() throws Exception {
        MinecraftServer server = start();
        ServerPlayer alex = new ServerPlayer(server, "Alex", 0);
        ServerPlayer bob = new ServerPlayer(server, "Bob", 0);
        RecipeHolder<?> torch = server.overworld().recipeAccess().getRecipes().stream()
                .filter(holder -> holder.id().identifier().toString().equals("minecraft:torch")).findFirst().orElseThrow();
        assertTrue(PermissionStore.replaceAccessRulesJson(
                "{\"rules\": {\"minecraft:torch\": {\"mode\": \"whitelist\", \"uuids\": [\"" + alex.getUUID() + "\"]}}}"));
        // The mixin handler is found by name and full parameter list, made accessible and invoked
        // on no instance, so it must be static; the grid and recipe arguments are null and the
        // result container carries the recipe.
        Method handler = CraftingMenuMixin.class.getDeclaredMethod("fenvetro$enforceRecipeAllowlist",
                AbstractContainerMenu.class, ServerLevel.class, Player.class, CraftingContainer.class, ResultContainer.class, RecipeHolder.class, CallbackInfo.class);
        handler.setAccessible(true);

        for (ServerPlayer player : new ServerPlayer[] {alex, bob}) {
            ResultContainer result = new ResultContainer();
            result.setItem(0, new ItemStack(torchItem(torch), 4));
            result.setRecipeUsed(torch);
            handler.invoke(null, new CraftingMenu(), server.overworld(), player, null, result, null,
                    new CallbackInfo("slotChangedCraftingGrid", false));
            // Alex, on the whitelist, keeps both the item and the recorded recipe; Bob's result is
            // emptied and its recipe cleared.
            assertEquals(player == alex, !result.getItem(0).isEmpty());
            assertEquals(player == alex, result.getRecipeUsed() != null);
        }
    }

    private static Item torchItem(RecipeHolder<?> torch) {
        // The item comes from the first display of the recipe: its result slot display is resolved
        // with an empty context map and the first stack's item is taken.
        return torch.value().display().getFirst().result().resolveForStacks(ContextMap.EMPTY).getFirst().getItem();
    }

    @Test
    void savedRulesLoadInTheCurrentAndTheOlderFormSkippingInvalidEntries() throws Exception {
        // The file mixes the current rules form with the older permissions map of recipe id to
        // UUID list.
        String a = "00000000-0000-0000-0000-00000000000a";
        String b = "00000000-0000-0000-0000-00000000000b";
        Files.createDirectories(rulesFile().getParent());
        Files.writeString(rulesFile(), """
                {"rules": {
                  "x:white": {"mode": "whitelist", "uuids": ["%1$s", "not-a-uuid"], "hideInJei": true},
                  "x:bad": {"mode": "sometimes", "uuids": []},
                  "x:off": {"mode": "blacklist", "uuids": ["%2$s"], "enabled": false}
                },
                "permissions": {"x:white": ["%2$s"], "x:old": ["%2$s"], "x:empty": []}}""".formatted(a, b));
        start();

        JsonObject rules = rules();
        // x:bad is dropped for its unknown mode and x:empty for its empty list, while x:old comes
        // over from the older map.
        assertEquals(Set.of("x:white", "x:off", "x:old"), rules.keySet());
        JsonObject white = rules.getAsJsonObject("x:white");
        // The invalid UUID is skipped and the older map's entry for x:white does not replace the
        // rule already present, so uuids stays [a].
        assertEquals("[\"" + a + "\"]", white.get("uuids").toString());
        // hideInJei in the saved rule loads as a JEI whitelist with the same UUIDs as the access
        // list, and an older entry becomes a whitelist of its UUIDs with JEI left open.
        assertEquals("whitelist", white.get("jeiMode").getAsString());
        assertEquals("[\"" + a + "\"]", white.get("jeiUuids").toString());
        assertFalse(rules.getAsJsonObject("x:off").get("enabled").getAsBoolean());
        JsonObject old = rules.getAsJsonObject("x:old");
        assertEquals("whitelist", old.get("mode").getAsString());
        assertEquals("open", old.get("jeiMode").getAsString());
        assertEquals("[\"" + b + "\"]", old.get("uuids").toString());
    }

    @Test
    void aRulesFileThatCannotBeReadIsNotOverwrittenByTheNextSave() throws Exception {
        String unreadable = "{\"rules\": {\"x:a\": {\"mode\": \"open\", \"uuids\": []}},,}";
        Files.createDirectories(rulesFile().getParent());
        Files.writeString(rulesFile(), unreadable);
        MinecraftServer server = start();

        // The save is refused and the unreadable file keeps exactly its text.
        assertFalse(PermissionStore.saveRule(server, "minecraft:torch", AccessMode.OPEN, Set.of(),
                AccessMode.OPEN, Set.of(), false, true));
        assertEquals(unreadable, Files.readString(rulesFile()));
    }

    @Test
    void aReplacementWithOneBadEntryIsRejectedWholeAndLeavesTheFile() throws Exception {
        start();
        assertTrue(PermissionStore.replaceAccessRulesJson("{\"rules\": {\"x:a\": {\"mode\": \"open\", \"uuids\": []}}}"));
        String saved = Files.readString(rulesFile());

        // One invalid UUID in x:c rejects the whole replacement, x:b included.
        assertFalse(PermissionStore.replaceAccessRulesJson("""
                {"rules": {"x:b": {"mode": "open", "uuids": []},
                           "x:c": {"mode": "whitelist", "uuids": ["nope"]}}}"""));
        // A rule without uuids, and a top-level array instead of an object, are rejected too.
        assertFalse(PermissionStore.replaceAccessRulesJson("{\"rules\": {\"x:d\": {\"mode\": \"open\"}}}"));
        assertFalse(PermissionStore.replaceAccessRulesJson("[]"));

        // Neither the file nor the rules held in memory change, and a restart reloads x:a from
        // disk.
        assertEquals(saved, Files.readString(rulesFile()));
        assertEquals(Set.of("x:a"), rules().keySet());
        start();
        assertEquals(Set.of("x:a"), rules().keySet());
    }
}
