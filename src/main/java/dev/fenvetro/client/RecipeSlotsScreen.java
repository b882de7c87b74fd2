/*
 * Lets a player change a recipe's inputs and output by clicking item slots instead of editing
 * JSON. The screen asks the server for the recipe JSON, and receiveRecipeData parses it.
 * readRecipeSlots then picks a layout and fills the parallel inputValues and inputItems lists,
 * which buildInputButtons turns into slot buttons. Clicking a slot opens the nested item picker,
 * whose callback replaces one list entry and marks the screen dirty. Saving or opening the raw
 * editor runs buildEditedRecipe, which copies the source JSON and rewrites only the layout's input
 * fields plus the result. Decoding and encoding need a loaded world, because the registry-aware
 * ops come from the client level.
 */
package dev.fenvetro.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.fenvetro.NetworkMessages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Icon-grid recipe editor. The layout is recognized from the recipe itself—crafting grids, shapeless
 * ingredient bags, smithing transforms, and single-slot cooking/stonecutting recipes—so common recipes
 * can be changed without reading JSON. Other layouts fall back to the raw JSON editor.
 */
public final class RecipeSlotsScreen extends Screen {
    /**
     * Each slot button is 48 pixels square, and SLOT_STEP adds a 6-pixel gap, so grid column c
     * starts at inputStartX + c * 54.
     */
    private static final int SLOT_SIZE = 48;
    private static final int SLOT_STEP = 54;

    /**
     * Shown again on close or back, and given the updated catalog after a reload.
     */
    private final RecipeAccessScreen parent;
    private final String recipeId;
    /**
     * Slot buttons and their top-left corners share indices with inputValues, so the render pass
     * can draw each item icon over its own button.
     */
    private final List<Button> inputButtons = new ArrayList<>();
    private final List<int[]> inputPositions = new ArrayList<>();

    /**
     * Null until recipe data arrives. UNSUPPORTED stops slot buttons from being built and keeps
     * saving disabled.
     */
    private Layout layout;
    private JsonObject sourceRecipe;
    private String recipeType = "";
    /**
     * Name of the JSON field holding the lone ingredient of a SINGLE layout; multiInputFields
     * plays the same role for the three smithing fields.
     */
    private String inputField;
    private final List<String> multiInputFields = new ArrayList<>();
    /**
     * inputValues holds each slot's ingredient JSON exactly as it will be written back, and
     * inputItems holds the item shown for it. A null value means an empty slot, while a null item
     * next to a non-null value means the JSON could not be shown as an item.
     */
    private final List<JsonElement> inputValues = new ArrayList<>();
    private final List<Item> inputItems = new ArrayList<>();
    private Item outputItem;
    /**
     * Stack count read from the recipe's result; choosing a new output item keeps this count.
     */
    private int outputCount = 1;
    private boolean hasOverride;
    private String status = "Loading recipe slots…";

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int centerX;
    private int inputStartX;
    private int inputStartY;
    private Button outputButton;
    private Button saveButton;
    private Button jsonButton;
    /**
     * Set by any slot or output change and not cleared on this screen. It switches the footer
     * status to the warning color and highlights the save button.
     */
    private boolean slotsDirty;

    RecipeSlotsScreen(RecipeAccessScreen parent, String recipeId) {
        super(Component.literal("Edit Recipe Slots"));
        this.parent = parent;
        this.recipeId = recipeId;
    }

    /**
     * The slot lists stay empty until receiveRecipeData is called with the server's reply.
     */
    void requestRecipeJson() {
        ClientPacketDistributor.sendToServer(new NetworkMessages.RecipeJsonRequest(recipeId));
    }

    String recipeId() {
        return recipeId;
    }

    /**
     * A non-empty message is treated as an error and shown as-is; an empty message with empty JSON
     * gets a generic status. In both cases the existing slot state is left untouched.
     */
    void receiveRecipeData(String json, boolean overrideExists, String message) {
        if (!message.isEmpty() || json.isEmpty()) {
            status = message.isEmpty() ? "The server returned no recipe data." : message;
            return;
        }
        try {
            sourceRecipe = JsonParser.parseString(json).getAsJsonObject();
            recipeType = sourceRecipe.has("type") ? sourceRecipe.get("type").getAsString() : "recipe";
            hasOverride = overrideExists;
            // Set before reading so that readRecipeSlots can replace it with the reason a layout
            // is unsupported.
            status = "Choose an input or output slot to change it.";
            readRecipeSlots();
            // The buttons are still null if the reply arrives before init has run; init later
            // applies the same rules from the stored fields.
            if (outputButton != null) outputButton.active = true;
            if (saveButton != null) saveButton.active = layout != Layout.UNSUPPORTED;
            buildInputButtons();
            refreshSlotButtons();
        } catch (RuntimeException exception) {
            layout = Layout.UNSUPPORTED;
            status = "Could not read this recipe's slots. Use the JSON editor instead.";
            if (saveButton != null) saveButton.active = false;
            if (jsonButton != null) jsonButton.active = sourceRecipe != null;
        }
    }

    /**
     * Hands the new catalog to the parent list and returns to it, leaving this screen behind.
     */
    void onRecipeReloaded(String catalogJson) {
        parent.updateCatalog(catalogJson);
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    protected void init() {
        // Panel size keeps an 8-pixel margin on each side, clamped between a minimum and a
        // maximum. For a 400-pixel-wide window the width is min(760, max(320, 384)) = 384, panelX
        // is 8 and centerX is 200.
        panelWidth = Math.min(760, Math.max(320, width - 16));
        panelHeight = Math.min(520, Math.max(340, height - 16));
        panelX = (width - panelWidth) / 2;
        panelY = Math.max(0, (height - panelHeight) / 2);
        centerX = panelX + panelWidth / 2;
        // The 3×3 grid starts 164 pixels left of center, but never closer than 26 pixels to the
        // panel edge. With centerX 200 and panelX 8 this gives max(34, 36) = 36.
        inputStartX = Math.max(panelX + 26, centerX - 164);
        inputStartY = panelY + 112;

        outputButton = addRenderableWidget(Button.builder(Component.empty(), button -> chooseOutput())
                .bounds(centerX + 92, panelY + 154, SLOT_SIZE, SLOT_SIZE)
                .tooltip(Tooltip.create(Component.literal("Recipe output — click to select an item")))
                .build());
        // Init can run before or after the recipe arrives, so widget states are derived from the
        // stored fields rather than set once.
        outputButton.active = sourceRecipe != null;

        int buttonY = panelY + panelHeight - 38;
        // Three equal footer buttons with 12-pixel outer margins and 6-pixel gaps: 36 pixels of
        // spacing is removed before dividing by three.
        int buttonWidth = (panelWidth - 36) / 3;
        saveButton = addRenderableWidget(Button.builder(Component.literal("Save and reload"), button -> save())
                .bounds(panelX + 12, buttonY, buttonWidth, 22).build());
        saveButton.active = layout != null && layout != Layout.UNSUPPORTED;
        jsonButton = addRenderableWidget(Button.builder(Component.literal("Raw JSON"), button -> openJsonEditor())
                .bounds(panelX + 18 + buttonWidth, buttonY, buttonWidth, 22).build());
        jsonButton.active = sourceRecipe != null;
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(panelX + 24 + buttonWidth * 2, buttonY, buttonWidth, 22).build());
        buildInputButtons();
        refreshSlotButtons();
    }

    /**
     * Clears the previous slot state, then checks in order for a shaped recipe with key and
     * pattern, a shapeless recipe of up to nine ingredients, a smithing transform, and a
     * single-ingredient cooking or stonecutting recipe. The first match sets the layout. Shaped
     * detection looks only at the fields, not at the type string.
     */
    private void readRecipeSlots() {
        inputValues.clear();
        inputItems.clear();
        multiInputFields.clear();
        inputField = null;

        if (sourceRecipe.has("pattern") && sourceRecipe.has("key") && sourceRecipe.get("key").isJsonObject()) {
            JsonArray pattern = sourceRecipe.getAsJsonArray("pattern");
            // A pattern with more than three rows, or any row longer than three characters, cannot
            // be mapped onto the editor grid.
            boolean fitsGrid = pattern.size() <= 3 && pattern.asList().stream()
                .allMatch(row -> row.getAsString().length() <= 3);
            if (!fitsGrid) {
                layout = Layout.UNSUPPORTED;
                status = "This shaped recipe is larger than a 3×3 grid. Use Raw JSON.";
            } else layout = Layout.SHAPED;
            // Oversized patterns still have their output read, so the output slot can be
            // displayed.
            if (layout == Layout.UNSUPPORTED) { readOutput(); return; }
            JsonObject key = sourceRecipe.getAsJsonObject("key");
            int rows = Math.min(3, pattern.size());
            // The column count comes from the first row only; later rows are still read up to
            // their own length, capped at three.
            int columns = rows == 0 ? 0 : Math.min(3, pattern.get(0).getAsString().length());
            // Shaped recipes are often smaller than 3×3. Center them inside the fixed editor grid.
            int rowOffset = Math.max(0, (3 - rows) / 2);
            int columnOffset = Math.max(0, (3 - columns) / 2);
            // The grid always holds nine entries, so the index row * 3 + column is valid for every
            // cell.
            for (int i = 0; i < 9; i++) { inputValues.add(null); inputItems.add(null); }
            for (int row = 0; row < rows; row++) {
                String line = pattern.get(row).getAsString();
                for (int column = 0; column < Math.min(3, line.length()); column++) {
                    char symbol = line.charAt(column);
                    // Spaces are empty cells, and a symbol with no entry in the key also leaves
                    // its cell empty.
                    if (symbol == ' ') continue;
                    JsonElement ingredient = key.get(String.valueOf(symbol));
                    // For a one-cell pattern "X", both offsets are (3 - 1) / 2 = 1, so the item
                    // lands at index (0 + 1) * 3 + 0 + 1 = 4, the center cell.
                    if (ingredient != null) setDecodedInput((row + rowOffset) * 3 + column + columnOffset, ingredient);
                }
            }
        } else if (recipeType.endsWith(":crafting_shapeless") && sourceRecipe.has("ingredients")
            && sourceRecipe.get("ingredients").isJsonArray()
            && sourceRecipe.getAsJsonArray("ingredients").size() <= 9) {
            layout = Layout.SHAPELESS;
            for (int i = 0; i < 9; i++) { inputValues.add(null); inputItems.add(null); }
            JsonArray ingredients = sourceRecipe.getAsJsonArray("ingredients");
            // Ingredients fill slots 0 onward in order; the size check above limits them to nine.
            for (int i = 0; i < Math.min(9, ingredients.size()); i++) setDecodedInput(i, ingredients.get(i));
        } else if (recipeType.endsWith(":smithing_transform")
            && sourceRecipe.has("template") && sourceRecipe.has("base") && sourceRecipe.has("addition")) {
            layout = Layout.SMITHING;
            // The field order fixes the slot order: slot 0 is template, 1 is base and 2 is
            // addition, matching the labels drawn above the slots.
            multiInputFields.addAll(List.of("template", "base", "addition"));
            for (String field : multiInputFields) {
                JsonElement raw = sourceRecipe.get(field);
                inputValues.add(raw == null ? null : raw.deepCopy());
                inputItems.add(raw == null ? null : itemFromIngredient(raw));
            }
        } else if (isSingleInputType(recipeType) && sourceRecipe.has("ingredient")) {
            layout = Layout.SINGLE;
            inputField = "ingredient";
            JsonElement raw = sourceRecipe.get(inputField);
            // The JSON is copied, so later edits to the slot lists never alter sourceRecipe, which
            // buildEditedRecipe copies again as its base.
            inputValues.add(raw.deepCopy());
            inputItems.add(itemFromIngredient(raw));
        } else {
            layout = Layout.UNSUPPORTED;
            status = "This recipe type has no recognized item-slot layout. Use Raw JSON.";
        }
        readOutput();
    }

    /**
     * Decodes the result with registry-aware ops. A missing or undecodable result leaves
     * outputItem and outputCount unchanged, so a fresh screen shows a plus sign in the output
     * slot.
     */
    private void readOutput() {
        JsonElement result = sourceRecipe.get("result");
        if (result == null) return;
        ItemStackTemplate stack = ItemStackTemplate.CODEC.parse(registryOps(), result).result().orElse(null);
        if (stack != null) {
            outputItem = stack.item().value();
            outputCount = stack.count();
        }
    }

    /**
     * Matched by suffix, so any namespace using these path names is treated as a single-ingredient
     * recipe.
     */
    private static boolean isSingleInputType(String type) {
        return type.endsWith(":smelting") || type.endsWith(":blasting") || type.endsWith(":smoking")
            || type.endsWith(":campfire_cooking") || type.endsWith(":stonecutting");
    }

    private void setDecodedInput(int index, JsonElement ingredient) {
        inputValues.set(index, ingredient.deepCopy());
        inputItems.set(index, itemFromIngredient(ingredient));
    }

    /**
     * Decodes an ingredient and shows its first item. It returns null if decoding fails or the
     * ingredient yields no items; the slot then shows a question mark and keeps the original JSON.
     */
    private Item itemFromIngredient(JsonElement json) {
        return Ingredient.CODEC.parse(registryOps(), json).result()
            .flatMap(ingredient -> ingredient.items().findFirst())
            .map(Holder::value)
            .orElse(null);
    }

    /**
     * Ops backed by the current level's registry access, needed to resolve item ids. It throws
     * when no world is loaded, and every path that reaches it catches RuntimeException and turns
     * the error into a status message.
     */
    private RegistryOps<JsonElement> registryOps() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            throw new IllegalStateException("A world must be loaded to edit recipe slots.");
        }
        return RegistryOps.create(JsonOps.INSTANCE, minecraft.level.registryAccess());
    }

    /**
     * Creates one button per entry of inputValues and records its position. Grid layouts put index
     * i at column i % 3 and row i / 3, so index 5 sits at inputStartX + 108, inputStartY + 54.
     * Smithing slots run left to right on one row, and a single input sits 70 pixels left of
     * center.
     */
    private void buildInputButtons() {
        inputButtons.clear();
        inputPositions.clear();
        if (layout == null || layout == Layout.UNSUPPORTED) return;
        for (int index = 0; index < inputValues.size(); index++) {
            int x;
            int y;
            if (layout == Layout.SHAPED || layout == Layout.SHAPELESS) {
                x = inputStartX + (index % 3) * SLOT_STEP;
                y = inputStartY + (index / 3) * SLOT_STEP;
            } else if (layout == Layout.SMITHING) {
                x = inputStartX + index * SLOT_STEP;
                y = panelY + 154;
            } else {
                x = centerX - 70;
                y = panelY + 154;
            }
            inputPositions.add(new int[] { x, y });
            // Copied into a final local so each button's click handler keeps its own slot index.
            final int slotIndex = index;
            Button button = addRenderableWidget(Button.builder(Component.empty(),
                pressed -> chooseInput(slotIndex)).bounds(x, y, SLOT_SIZE, SLOT_SIZE).build());
            inputButtons.add(button);
        }
    }

    /**
     * Updates labels and tooltips from the slot lists. A plus sign marks an empty slot and a
     * question mark marks an ingredient that could not be shown as an item. A blank label leaves
     * room for the item icon drawn in the render pass.
     */
    private void refreshSlotButtons() {
        for (int i = 0; i < inputButtons.size(); i++) {
            JsonElement raw = inputValues.get(i);
            Item item = inputItems.get(i);
            inputButtons.get(i).setMessage(Component.literal(raw == null ? "+" : item == null ? "?" : ""));
            inputButtons.get(i).setTooltip(Tooltip.create(Component.literal(raw == null
                ? "Empty slot — click to choose an item"
                : item == null
                    ? "Ingredient could not be displayed — click to replace it"
                    : BuiltInRegistries.ITEM.getKey(item) + " — click to change")));
        }
        if (outputButton != null) {
            outputButton.active = sourceRecipe != null;
            outputButton.setMessage(Component.literal(outputItem == null ? "+" : ""));
            outputButton.setTooltip(Tooltip.create(Component.literal(outputItem == null
                ? "Choose an output item"
                : BuiltInRegistries.ITEM.getKey(outputItem) + " ×" + outputCount + " — click to change")));
        }
        if (jsonButton != null) jsonButton.active = sourceRecipe != null;
    }

    /**
     * Opens the item picker on this slot. Only grid layouts offer clearing, since saving smithing
     * and single layouts requires every input. The callback runs before the picker switches back
     * to this screen.
     */
    private void chooseInput(int index) {
        Item current = inputItems.get(index);
        boolean canClear = layout == Layout.SHAPED || layout == Layout.SHAPELESS;
        minecraft.setScreen(new ItemPickerScreen(this, current, canClear, chosen -> {
            try {
                if (chosen == null) {
                    inputValues.set(index, null);
                    inputItems.set(index, null);
                } else {
                    // Encodes the chosen item as a one-item ingredient, replacing whatever JSON
                    // the slot held before, including tags or lists of alternatives.
                    inputValues.set(index, Ingredient.CODEC.encodeStart(registryOps(), Ingredient.of(chosen))
                        .result().orElseThrow(() -> new IllegalStateException("Could not encode that ingredient.")));
                    inputItems.set(index, chosen);
                }
                status = "Slot changed. Save and reload to apply it.";
                slotsDirty = true;
                refreshSlotButtons();
            } catch (RuntimeException exception) {
                status = "Could not encode that item as a recipe ingredient.";
            }
        }));
    }

    private void chooseOutput() {
        // The picker offers no clear button for the output, and a null choice is ignored; the
        // count from the original result is kept.
        minecraft.setScreen(new ItemPickerScreen(this, outputItem, false, chosen -> {
            if (chosen == null) return;
            outputItem = chosen;
            status = "Output changed. Save and reload to apply it.";
            slotsDirty = true;
            refreshSlotButtons();
        }));
    }

    /**
     * Refuses to send unless a layout was recognized and an output item is known. Success here
     * only means the request was sent.
     */
    private void save() {
        if (sourceRecipe == null || layout == null || layout == Layout.UNSUPPORTED || outputItem == null) {
            status = "This recipe needs readable input and output slots before it can be saved here.";
            return;
        }
        try {
            JsonObject edited = buildEditedRecipe();
            ClientPacketDistributor.sendToServer(new NetworkMessages.SaveRecipeJson(recipeId, edited.toString(), false));
            status = "Saving recipe and reloading the server…";
        } catch (RuntimeException exception) {
            // Exceptions from buildEditedRecipe carry readable messages, which are shown directly
            // as the status.
            status = exception.getMessage() == null ? "Could not build a valid recipe." : exception.getMessage();
        }
    }

    /**
     * Starts from a deep copy of the source, so every field the editor does not handle survives.
     * It then overwrites only the current layout's input fields and the result.
     */
    private JsonObject buildEditedRecipe() {
        JsonObject edited = sourceRecipe.deepCopy();
        switch (layout) {
            case SHAPED -> writeShapedInputs(edited);
            case SHAPELESS -> writeShapelessInputs(edited);
            case SINGLE -> writeSingleInput(edited);
            case SMITHING -> writeSmithingInputs(edited);
            default -> throw new IllegalStateException("Unsupported recipe layout.");
        }
        // The result is rebuilt from the current output item and count.
        ItemStackTemplate output = new ItemStackTemplate(outputItem, outputCount);
        JsonElement encodedOutput = ItemStackTemplate.CODEC.encodeStart(registryOps(), output)
            .result().orElseThrow(() -> new IllegalStateException("Could not encode the output item."));
        edited.add("result", encodedOutput);
        return edited;
    }

    /**
     * Rebuilds a full three-row pattern from the nine slots, assigning the letters A, B, C and so
     * on in order of first appearance, reading row by row. Slots with identical ingredient JSON
     * text share one letter. For example, planks in slot 0 and sticks in slots 1 and 4 give the
     * rows "AB ", " B ", "   ", with key A for planks and B for sticks.
     */
    private void writeShapedInputs(JsonObject edited) {
        JsonObject key = new JsonObject();
        JsonArray pattern = new JsonArray();
        Map<String, Character> symbols = new LinkedHashMap<>();
        int used = 0;
        for (int row = 0; row < 3; row++) {
            StringBuilder line = new StringBuilder(3);
            for (int column = 0; column < 3; column++) {
                JsonElement ingredient = inputValues.get(row * 3 + column);
                if (ingredient == null) { line.append(' '); continue; }
                String identity = ingredient.toString();
                Character symbol = symbols.get(identity);
                if (symbol == null) {
                    if (symbols.size() >= 26) throw new IllegalStateException("Too many unique ingredients for a 3×3 recipe.");
                    symbol = (char) ('A' + symbols.size());
                    symbols.put(identity, symbol);
                    key.add(String.valueOf(symbol), ingredient.deepCopy());
                }
                line.append(symbol);
                used++;
            }
            pattern.add(line.toString());
        }
        // used counts the filled cells, so an all-empty grid is rejected before pattern and key
        // are written.
        if (used == 0) throw new IllegalStateException("A shaped recipe needs at least one ingredient.");
        edited.add("pattern", pattern);
        edited.add("key", key);
    }

    /**
     * Writes the non-empty slots in slot order and drops the gaps, so clearing slot 2 of four
     * ingredients shifts the later ones down by one.
     */
    private void writeShapelessInputs(JsonObject edited) {
        JsonArray ingredients = new JsonArray();
        inputValues.stream().filter(value -> value != null).forEach(value -> ingredients.add(value.deepCopy()));
        if (ingredients.isEmpty()) throw new IllegalStateException("A shapeless recipe needs at least one ingredient.");
        edited.add("ingredients", ingredients);
    }

    private void writeSingleInput(JsonObject edited) {
        // A SINGLE layout stores exactly one entry, so the first element is the input.
        JsonElement ingredient = inputValues.getFirst();
        if (ingredient == null) throw new IllegalStateException("This recipe needs an input item.");
        edited.add(inputField, ingredient.deepCopy());
    }

    /**
     * Writes each slot back to its own field in the order template, base, addition; one missing
     * input aborts the whole build.
     */
    private void writeSmithingInputs(JsonObject edited) {
        for (int i = 0; i < multiInputFields.size(); i++) {
            JsonElement ingredient = inputValues.get(i);
            if (ingredient == null) throw new IllegalStateException("Smithing recipes need all three inputs.");
            edited.add(multiInputFields.get(i), ingredient.deepCopy());
        }
    }

    /**
     * When the slots are readable, the raw editor opens on the edited JSON, so unsaved slot
     * changes carry over; otherwise it opens on the untouched source. If the build fails, this
     * screen stays open and shows the reason.
     */
    private void openJsonEditor() {
        if (sourceRecipe == null) return;
        String json = sourceRecipe.toString();
        if (layout != null && layout != Layout.UNSUPPORTED && outputItem != null) {
            try { json = buildEditedRecipe().toString(); }
            catch (RuntimeException exception) {
                status = exception.getMessage() == null ? "Could not build recipe JSON." : exception.getMessage();
                return;
            }
        }
        minecraft.setScreen(new RecipeJsonScreen(this, recipeId, json, hasOverride));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        // Strips the namespace for the header badge, so minecraft:smelting shows as smelting.
        String typeBadge = recipeType.contains(":") ? recipeType.substring(recipeType.indexOf(':') + 1) : recipeType;
        ScreenChrome.begin(graphics, font, width, height, panelX, panelY, panelWidth, panelHeight,
            "RECIPE SLOT STUDIO", recipeId, typeBadge);

        // Three slots span two steps plus one slot: 3 * 54 - 54 + 48 = 156 pixels.
        int gridWidth = 3 * SLOT_STEP - SLOT_STEP + SLOT_SIZE;
        int gridHeight = 3 * SLOT_STEP - SLOT_STEP + SLOT_SIZE;
        if (layout == Layout.SHAPED || layout == Layout.SHAPELESS) {
            ScreenChrome.card(graphics, inputStartX - 14, panelY + 76, gridWidth + 28, gridHeight + 38);
        } else if (layout == Layout.SMITHING) {
            ScreenChrome.card(graphics, inputStartX - 14, panelY + 116, gridWidth + 28, 92);
        } else if (layout == Layout.SINGLE) {
            ScreenChrome.card(graphics, centerX - 96, panelY + 116, 92, 92);
        }
        // The output card is drawn for every layout, including while data is still loading.
        ScreenChrome.card(graphics, centerX + 80, panelY + 116, 72, 92);
        if (layout == Layout.SHAPED || layout == Layout.SHAPELESS) {
            graphics.text(font, Component.literal(layout == Layout.SHAPED
                ? "CRAFTING GRID  ·  click a slot to edit" : "INGREDIENTS  ·  click a slot to edit"),
                inputStartX, panelY + 86, ScreenChrome.ACCENT);
        } else if (layout == Layout.SMITHING) {
            graphics.text(font, Component.literal("TEMPLATE        BASE        ADDITION"),
                inputStartX, panelY + 132, ScreenChrome.MUTED);
        } else if (layout == Layout.SINGLE) {
            graphics.text(font, Component.literal("INPUT"), centerX - 70, panelY + 132, ScreenChrome.MUTED);
        }
        graphics.fill(centerX + 18, panelY + 176, centerX + 70, panelY + 177, ScreenChrome.BORDER);
        graphics.text(font, Component.literal("→"), centerX + 40, panelY + 166, ScreenChrome.ACCENT);
        graphics.fill(centerX + 70, panelY + 176, centerX + 78, panelY + 177, ScreenChrome.BORDER);
        graphics.text(font, Component.literal("OUTPUT"), centerX + 91, panelY + 132, ScreenChrome.ACCENT);
        graphics.text(font, Component.literal("Edit output"), centerX + 88, panelY + 210, ScreenChrome.MUTED);

        // Before any layout exists a waiting message is shown. An unsupported layout shows the
        // status near the top as a warning, holding the reason set in readRecipeSlots.
        if (layout == null) {
            graphics.text(font, Component.literal("Waiting for recipe data from the server…"),
                panelX + 20, panelY + 88, ScreenChrome.MUTED);
        } else if (layout == Layout.UNSUPPORTED) {
            graphics.textWithWordWrap(font, Component.literal(status), panelX + 20, panelY + 82, panelWidth - 40,
                ScreenChrome.WARN);
        }
        graphics.textWithWordWrap(font, Component.literal(status), panelX + 12, panelY + panelHeight - 58,
            panelWidth - 24, slotsDirty ? ScreenChrome.WARN : ScreenChrome.MUTED);

        // Widgets are drawn before the item icons, so the icons sit on top of the slot and output
        // buttons.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // After any change, the save button is drawn highlighted as the next step.
        if (slotsDirty) ScreenChrome.selected(graphics, font, saveButton, 0xAA275B5B,
            ScreenChrome.ACCENT, true);
        for (int i = 0; i < inputButtons.size(); i++) {
            Item item = inputItems.get(i);
            if (item == null) continue;
            int[] position = inputPositions.get(i);
            ItemStack stack = new ItemStack(item);
            // Offsetting 16 pixels into a 48-pixel button centers the 16-pixel item icon.
            graphics.item(stack, position[0] + 16, position[1] + 16);
            graphics.itemDecorations(font, stack, position[0] + 16, position[1] + 16);
        }
        if (outputItem != null && outputButton != null) {
            // The output stack carries the recipe count, so the decorations show it on the icon.
            ItemStack stack = new ItemStack(outputItem, outputCount);
            int x = outputButton.getX() + 16;
            int y = outputButton.getY() + 16;
            graphics.item(stack, x, y);
            graphics.itemDecorations(font, stack, x, y);
        }
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * UNSUPPORTED covers both unrecognized recipe types and shaped recipes larger than 3×3.
     */
    private enum Layout { SHAPED, SHAPELESS, SINGLE, SMITHING, UNSUPPORTED }

    /**
     * Pairs an item with its registry id string, computed once so sorting and searching need not
     * look the key up again.
     */
    private record ItemChoice(String id, Item item) {}

    /** Searchable item picker used for every recipe slot. */
    private static final class ItemPickerScreen extends Screen {
        /**
         * Holds the slot screen and the callback that applies the choice; choose calls the
         * callback and then returns to the slot screen.
         */
        private final RecipeSlotsScreen parent;
        private final Consumer<Item> onSelect;
        private final boolean canClear;
        /**
         * Every registered item except air, sorted by id string and built once per picker.
         */
        private final List<ItemChoice> items;
        private final List<Button> itemButtons = new ArrayList<>();
        /**
         * Items on the current page, where index i belongs to tile button i; tiles past its size
         * are disabled.
         */
        private final List<ItemChoice> visibleItems = new ArrayList<>();
        private Item current;
        private String query = "";
        /**
         * page and query are fields, so a resize that re-runs init keeps the search and the page,
         * and refreshItemButtons clamps the page again.
         */
        private int page;
        private int pageSize;
        private int panelX;
        private int panelY;
        private int panelWidth;
        private int panelHeight;
        private int columns;
        private int tileWidth;
        private int filteredItemCount;
        private EditBox searchBox;
        private Button prevButton;
        private Button nextButton;

        private ItemPickerScreen(RecipeSlotsScreen parent, Item current, boolean canClear, Consumer<Item> onSelect) {
            super(Component.literal("Choose Recipe Item"));
            this.parent = parent;
            this.current = current;
            this.canClear = canClear;
            this.onSelect = onSelect;
            items = BuiltInRegistries.ITEM.stream()
                .filter(item -> item != Items.AIR)
                .map(item -> new ItemChoice(BuiltInRegistries.ITEM.getKey(item).toString(), item))
                .sorted(Comparator.comparing(ItemChoice::id))
                .toList();
        }

        @Override
        protected void init() {
            // A 384-pixel panel gets two columns with tiles (384 - 32 - 6) / 2 = 173 pixels wide.
            panelWidth = Math.min(700, Math.max(300, width - 16));
            panelHeight = Math.min(660, Math.max(340, height - 12));
            panelX = (width - panelWidth) / 2;
            panelY = (height - panelHeight) / 2;
            // Three columns from 540 pixels, two from 360, otherwise one.
            columns = panelWidth >= 540 ? 3 : panelWidth >= 360 ? 2 : 1;
            tileWidth = (panelWidth - 32 - (columns - 1) * 6) / columns;
            int footerY = panelY + panelHeight - 48;
            // Rows fill the space between the tile area and the footer at 46 pixels each, clamped
            // to one through six. For a 340-pixel panel, footerY - panelY is 292, so rows = (292 -
            // 114) / 46 = 3.
            int rows = Math.max(1, Math.min(6, (footerY - panelY - 114) / 46));
            pageSize = columns * rows;
            // Init runs again when the window is resized, so both lists are emptied of the
            // previous buttons first.
            itemButtons.clear();
            visibleItems.clear();
            searchBox = addRenderableWidget(new EditBox(font, panelX + 12, panelY + 55,
                panelWidth - 24, 20, Component.literal("Search item")));
            searchBox.setMaxLength(100);
            // Each edit lowercases the query and returns to the first page.
            searchBox.setResponder(value -> {
                query = value.toLowerCase(Locale.ROOT);
                page = 0;
                refreshItemButtons();
            });
            searchBox.setValue(query);
            Button clear = addRenderableWidget(Button.builder(Component.literal("Clear this slot"),
                button -> choose(null)).bounds(panelX + 12, panelY + 81, panelWidth - 24, 18).build());
            clear.visible = canClear;
            // A fixed pool of pageSize tile buttons is created per init; paging and searching only
            // relabel and enable or disable them.
            for (int i = 0; i < pageSize; i++) {
                int index = i;
                itemButtons.add(addRenderableWidget(Button.builder(Component.empty(), button -> {
                    // The index check ignores clicks on tiles that have no item on the last page.
                    if (index < visibleItems.size()) choose(visibleItems.get(index).item());
                }).bounds(panelX + 12 + (i % columns) * (tileWidth + 6),
                    panelY + 106 + (i / columns) * 46, tileWidth, 42).build()));
            }
            prevButton = addRenderableWidget(Button.builder(Component.literal("Prev"), button -> {
                page = Math.max(0, page - 1);
                refreshItemButtons();
            }).bounds(panelX + 12, footerY, 72, 20).build());
            nextButton = addRenderableWidget(Button.builder(Component.literal("Next"), button -> {
                page++;
                refreshItemButtons();
            }).bounds(panelX + panelWidth - 84, footerY, 72, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(panelX + (panelWidth - 72) / 2, footerY, 72, 20).build());
            refreshItemButtons();
        }

        /**
         * Returns early until the tile buttons exist, because the search responder is registered
         * and given a value before they are created. Otherwise it filters by case-insensitive
         * substring on the id or display name, clamps the page and assigns items to tiles.
         */
        private void refreshItemButtons() {
            if (itemButtons.isEmpty()) return;
            List<ItemChoice> filtered = items.stream().filter(choice -> choice.id().toLowerCase(Locale.ROOT).contains(query)
                || choice.item().getName(new ItemStack(choice.item())).getString().toLowerCase(Locale.ROOT).contains(query)).toList();
            filteredItemCount = filtered.size();
            // Last page index by integer division. With 25 matches and a page size of 12, (25 - 1)
            // / 12 = 2, giving pages 0 to 2. With zero matches, (0 - 1) / 12 is 0, because Java
            // division truncates toward zero.
            int maxPage = Math.max(0, (filtered.size() - 1) / pageSize);
            page = Math.min(page, maxPage);
            if (prevButton != null) prevButton.active = page > 0;
            if (nextButton != null) nextButton.active = page < maxPage;
            visibleItems.clear();
            for (int i = 0; i < itemButtons.size(); i++) {
                int itemIndex = page * pageSize + i;
                Button button = itemButtons.get(i);
                if (itemIndex < filtered.size()) {
                    ItemChoice choice = filtered.get(itemIndex);
                    visibleItems.add(choice);
                    button.setMessage(Component.empty());
                    button.setTooltip(Tooltip.create(Component.literal(choice.id())));
                    button.active = true;
                } else {
                    button.setMessage(Component.empty());
                    button.active = false;
                }
            }
        }

        /**
         * The callback runs first, so the slot lists are updated before the slot screen is shown
         * again.
         */
        private void choose(Item item) {
            onSelect.accept(item);
            minecraft.setScreen(parent);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            extractTransparentBackground(graphics);
            // The subtitle names the item being replaced when the slot already held one.
            String subtitle = current == null ? "Search by item name, namespace, or registry ID"
                : "Replacing " + BuiltInRegistries.ITEM.getKey(current);
            ScreenChrome.begin(graphics, font, width, height, panelX, panelY, panelWidth, panelHeight,
                "ITEM CATALOG", subtitle, items.size() + " ITEMS");
            int footerY = panelY + panelHeight - 48;
            ScreenChrome.card(graphics, panelX + 8, panelY + 51, panelWidth - 16, footerY - panelY - 42);
            graphics.text(font, Component.literal("Type to filter the item registry. Hover an item for its full ID."),
                panelX + 14, panelY + 39, ScreenChrome.MUTED);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);

            if (filteredItemCount == 0) {
                graphics.text(font, Component.literal("No items match. Try a shorter name or namespace."),
                    panelX + 20, panelY + 128, ScreenChrome.MUTED);
            }
            // Names and ids are drawn after the widgets. The tile of the currently chosen item
            // gets a filled accent background and an outline.
            for (int i = 0; i < visibleItems.size() && i < itemButtons.size(); i++) {
                Button button = itemButtons.get(i);
                ItemChoice choice = visibleItems.get(i);
                String name = choice.item().getName(new ItemStack(choice.item())).getString();
                int textX = button.getX() + 30;
                // About six pixels per character after a 38-pixel icon margin, never below eight
                // characters; a 173-pixel tile allows (173 - 38) / 6 = 22.
                int available = Math.max(8, (button.getWidth() - 38) / 6);
                if (choice.item() == current) {
                    graphics.fill(button.getX() + 1, button.getY() + 1, button.getX() + button.getWidth() - 1,
                        button.getY() + button.getHeight() - 1, ScreenChrome.ACCENT_DARK);
                    graphics.outline(button.getX(), button.getY(), button.getWidth(), button.getHeight(), ScreenChrome.ACCENT);
                }
                graphics.item(new ItemStack(choice.item()), button.getX() + 7, button.getY() + 13);
                graphics.text(font, Component.literal(shorten(name, available)), textX, button.getY() + 9, ScreenChrome.TEXT);
                graphics.text(font, Component.literal(shorten(choice.id(), available)), textX, button.getY() + 23,
                    ScreenChrome.MUTED);
            }
        }

        private static String shorten(String text, int maxChars) {
            // Cuts to maxChars - 1 characters plus an ellipsis, keeping at least one character:
            // with maxChars 8, "diamond_pickaxe" becomes "diamond…".
            return text.length() <= maxChars ? text : text.substring(0, Math.max(1, maxChars - 1)) + "…";
        }

        @Override
        public void onClose() { minecraft.setScreen(parent); }

        @Override
        public boolean isPauseScreen() { return false; }
    }
}
