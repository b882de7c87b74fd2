/*
 * Full-screen editor for one recipe's raw JSON, opened over a parent screen and returning to it on
 * close. Saving sends SaveRecipeJson with the edited text. Restoring sends an empty body with the
 * restore flag set. While the editor is open, catalog updates reach the parent through
 * refreshParentCatalog.
 */
package dev.fenvetro.client;

import dev.fenvetro.NetworkMessages;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class RecipeJsonScreen extends Screen {
    private static final int MAX_PANEL_WIDTH = 760;
    private static final int MAX_PANEL_HEIGHT = 500;

    /**
     * The screen shown again on close, and the target of catalog updates.
     */
    private final Screen parent;
    private final String recipeId;
    private final String initialJson;
    private final boolean hasOverride;
    private MultiLineEditBox jsonBox;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    public RecipeJsonScreen(Screen parent, String recipeId, String json, boolean hasOverride) {
        super(Component.literal("Edit Recipe JSON"));
        this.parent = parent;
        this.recipeId = recipeId;
        this.initialJson = json;
        this.hasOverride = hasOverride;
    }

    /**
     * Forwards a newly received catalog to the parent according to its type; any other kind of
     * parent ignores it.
     */
    public void refreshParentCatalog(String catalogJson) {
        if (parent instanceof RecipeAccessScreen editor) {
            editor.updateCatalog(catalogJson);
        } else if (parent instanceof AppliedRulesScreen applied) {
            applied.parentEditor().updateCatalog(catalogJson);
        } else if (parent instanceof RecipeSlotsScreen slots) {
            slots.onRecipeReloaded(catalogJson);
        }
    }

    @Override
    protected void init() {
        // The panel fills the window less an 8-pixel margin on each side, clamped between 320x280
        // and 760x500. Example: a 400x300 window gives a 384x284 panel at 8,8. panelY is clamped
        // at 0 when the minimum height exceeds the window.
        panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(320, width - 16));
        panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(280, height - 16));
        panelX = (width - panelWidth) / 2;
        panelY = Math.max(0, (height - panelHeight) / 2);

        // The box spans from 58 px below the panel top to 56 px above its bottom, leaving room
        // below it for the note and the buttons.
        jsonBox = addRenderableWidget(MultiLineEditBox.builder()
                .setX(panelX + 12)
                .setY(panelY + 58)
                .setPlaceholder(Component.literal("Recipe JSON"))
                .build(
                        font,
                        panelWidth - 24,
                        panelHeight - 114,
                        Component.literal("Recipe JSON")));
        // Matches the per-chunk limit ClientPayloads enforces on incoming JSON.
        jsonBox.setCharacterLimit(NetworkMessages.CATALOG_CHUNK_SIZE);
        jsonBox.setValue(initialJson);

        int buttonY = panelY + panelHeight - 42;
        // Three equal buttons with 8 px gaps; a 384 px panel gives (384 - 40) / 3 = 114 px for
        // each.
        int buttonWidth = (panelWidth - 40) / 3;
        addRenderableWidget(Button.builder(
                        Component.literal("Save and reload"), ignored -> save(false))
                .bounds(panelX + 12, buttonY, buttonWidth, 22)
                .build());
        Button restore = addRenderableWidget(Button.builder(
                        Component.literal("Restore original"), ignored -> save(true))
                .bounds(panelX + 12 + buttonWidth + 8, buttonY, buttonWidth, 22)
                .build());
        // Restore is only offered when the world holds an override for this recipe.
        restore.active = hasOverride;
        addRenderableWidget(Button.builder(
                        Component.literal("Back"), ignored -> onClose())
                .bounds(panelX + 12 + (buttonWidth + 8) * 2, buttonY, buttonWidth, 22)
                .build());
    }

    private void save(boolean restore) {
        // Restore sends an empty body with the flag set; a save sends the box text as it stands.
        ClientPacketDistributor.sendToServer(new NetworkMessages.SaveRecipeJson(
                recipeId,
                restore ? "" : jsonBox.getValue(),
                restore));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Background, chrome and the card behind the box are drawn before super, so the widgets
        // appear on top.
        extractTransparentBackground(graphics);
        ScreenChrome.begin(graphics, font, width, height, panelX, panelY, panelWidth, panelHeight,
                "RAW RECIPE JSON", recipeId, hasOverride ? "WORLD OVERRIDE" : "DEFAULT RECIPE");
        ScreenChrome.card(graphics, panelX + 8, panelY + 51, panelWidth - 16,
                panelHeight - 102);
        graphics.text(font, Component.literal("Edits are validated and reloaded by the server."),
                panelX + 14, panelY + panelHeight - 54, ScreenChrome.MUTED);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Back and Escape return to the parent instead of closing to the game.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player game running while the editor is open.
        return false;
    }
}
