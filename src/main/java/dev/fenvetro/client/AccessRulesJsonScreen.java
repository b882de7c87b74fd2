/*
 * Client screen for editing the server's access-rules JSON as raw text. Save sends the text to the
 * server and Reload asks for the server's copy; replies arrive through updateResult, which may
 * replace the text and sets the status line. refreshParentCatalog forwards a new catalog to the
 * screen this one was opened from, and Back returns there. init computes the panel geometry that
 * rendering reuses.
 */
package dev.fenvetro.client;

import dev.fenvetro.NetworkMessages;

import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class AccessRulesJsonScreen extends Screen {
    /**
     * Counts characters, not bytes, so save still checks the encoded size: 16,000 three-byte
     * characters would be 48,000 UTF-8 bytes.
     */
    private static final int MAX_JSON_CHARS = 16_000;
    private final Screen parent;
    /**
     * Updated from server replies so that init, which runs again on resize, refills the box with
     * the latest server copy.
     */
    private String initialJson;
    private String status = "Edit the server's saved recipe rules.";
    private MultiLineEditBox jsonBox;
    private int panelX, panelY, panelWidth, panelHeight;

    public AccessRulesJsonScreen(Screen parent, String json) {
        super(Component.literal("Edit Permissions JSON"));
        this.parent = parent;
        this.initialJson = json;
    }

    /** Called after a server validates or rejects a save request. */
    public void updateResult(String json, String message, boolean success) {
        // A rejected save that carries an error message leaves the player's text in place to fix;
        // a success, or a reply with no message, replaces it.
        if (!json.isEmpty() && (success || message.isEmpty())) {
            initialJson = json;
            // The box is null until init has run, in which case only initialJson is updated.
            if (jsonBox != null) jsonBox.setValue(json);
        }
        // A failure with an empty message keeps the previous status.
        if (!message.isEmpty()) status = message;
        else if (success) status = "Saved and applied on the server.";
    }

    /** Pushes the new catalog to the editor underneath. */
    public void refreshParentCatalog(String catalogJson) {
        // Parents of any other type are ignored.
        if (parent instanceof AppliedRulesScreen rules) rules.parentEditor().updateCatalog(catalogJson);
        else if (parent instanceof RecipeAccessScreen editor) editor.updateCatalog(catalogJson);
    }

    @Override
    protected void init() {
        // Panel fills the screen less an 8-pixel margin, clamped to 320..820 wide: a width of 500
        // gives 484, 1000 gives 820.
        panelWidth = Math.min(820, Math.max(320, width - 16));
        panelHeight = Math.min(520, Math.max(290, height - 16));
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;

        jsonBox = addRenderableWidget(MultiLineEditBox.builder()
                .setX(panelX + 12).setY(panelY + 60)
                .setPlaceholder(Component.literal("{ \"rules\": {} }"))
                .build(font, panelWidth - 24, panelHeight - 128,
                        Component.literal("Permissions JSON")));
        jsonBox.setCharacterLimit(MAX_JSON_CHARS);
        jsonBox.setValue(initialJson);

        int rowY = panelY + panelHeight - 58;
        // Three equal buttons with 12-pixel outer margins and two 8-pixel gaps, 40 pixels in all;
        // a 484-wide panel gives 148 each.
        int buttonWidth = (panelWidth - 40) / 3;
        addRenderableWidget(Button.builder(Component.literal("Save and apply"), button -> save())
                .bounds(panelX + 12, rowY, buttonWidth, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Reload from server"), button -> reload())
                .bounds(panelX + 20 + buttonWidth, rowY, buttonWidth, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(panelX + 28 + 2 * buttonWidth, rowY, buttonWidth, 22).build());
    }

    private void save() {
        String json = jsonBox.getValue();
        if (json.getBytes(StandardCharsets.UTF_8).length > 30000) {
            status = "JSON is too large to send; limit is 30,000 UTF-8 bytes.";
            return;
        }
        ClientPacketDistributor.sendToServer(new NetworkMessages.SaveAccessRulesJson(json));
        // Status only shows the request is pending; the outcome arrives later through
        // updateResult.
        status = "Validating and saving on the server\u2026";
    }

    private void reload() {
        ClientPacketDistributor.sendToServer(new NetworkMessages.AccessRulesJsonRequest());
        status = "Reloading from the server\u2026";
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tick) {
        extractTransparentBackground(graphics);
        ScreenChrome.begin(graphics, font, width, height, panelX, panelY, panelWidth, panelHeight,
                "RAW ACCESS RULES", "Root object: rules \u00b7 craft, JEI, UUIDs, global disable, and enabled state", "SERVER DATA");
        ScreenChrome.card(graphics, panelX + 8, panelY + 51,
                panelWidth - 16, panelHeight - 122);
        // Widgets are drawn after the chrome and card so they sit on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, tick);
        graphics.text(font, Component.literal(status), panelX + 12,
                panelY + panelHeight - 24, ScreenChrome.WARN);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
