/*
 * Lets the player tick recipe-type strings on and off in a paged list, then hands the ticked set
 * back to the screen that opened it. The constructor copies both the type list and the selection,
 * so every toggle edits this screen's own set. init lays out a fixed pool of row buttons, and
 * refreshTypeButtons points them at the slice of types for the current page, rebuilding
 * visibleTypes so clicks and highlights resolve to the right type. The close button, Confirm and
 * onClose all end in applyAndClose, which passes the set to the parent and shows the parent again.
 */
package dev.fenvetro.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Paged multi-select window for recipe categories. */
public final class RecipeTypeFilterScreen extends Screen {
   private final RecipeAccessScreen parent;
   private final List<String> types;
   /**
    * Working copy of the selection; its insertion order is kept by the LinkedHashSet.
    */
   private final Set<String> selected;
   private final List<Button> typeButtons = new ArrayList<>();
   /**
    * Types shown on the current page, index-aligned with typeButtons; rows past its size show
    * nothing.
    */
   private final List<String> visibleTypes = new ArrayList<>();

   private int page;
   private int pageSize;
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;
   private Button prevButton;
   private Button nextButton;
   private Button confirmButton;

   public RecipeTypeFilterScreen(RecipeAccessScreen parent, List<String> types, Set<String> selected) {
      super(Component.literal("Recipe Type Filter"));
      this.parent = parent;
      this.types = List.copyOf(types);
      this.selected = new LinkedHashSet<>(selected);
   }

   @Override
   protected void init() {
      this.typeButtons.clear();
      this.visibleTypes.clear();
      // Clamped to 320–560 wide with a 12-pixel margin, e.g. a 400-wide screen gives 376; below
      // 344 the panel stays 320 and panelX goes negative.
      this.panelWidth = Math.min(560, Math.max(320, this.width - 24));
      this.panelHeight = Math.min(430, Math.max(270, this.height - 24));
      this.panelX = (this.width - this.panelWidth) / 2;
      this.panelY = (this.height - this.panelHeight) / 2;

      Button close = this.addRenderableWidget(Button.builder(Component.literal("X"), button -> this.applyAndClose())
         .bounds(this.panelX + this.panelWidth - 34, this.panelY + 10, 22, 20).build());
      close.setTooltip(Tooltip.create(Component.literal("Apply selected recipe types and close")));

      // Fits as many 22-pixel rows as the panel allows, between 1 and 12: a 430-high panel gives
      // (430-154)/22 = 12 rows, a 270-high one gives 5.
      this.pageSize = Math.max(1, Math.min(12, (this.panelHeight - 154) / 22));
      for (int row = 0; row < this.pageSize; row++) {
         // Each button keeps only its row number and looks up its type at click time, so the same
         // buttons serve every page.
         int rowIndex = row;
         Button button = this.addRenderableWidget(Button.builder(Component.empty(), ignored -> {
            if (rowIndex < this.visibleTypes.size()) {
               String type = this.visibleTypes.get(rowIndex);
               // Set.add returns false when the type is already selected, so one click toggles it.
               if (!this.selected.add(type)) {
                  this.selected.remove(type);
               }
               this.refreshTypeButtons();
            }
         }).bounds(this.panelX + 14, this.panelY + 74 + row * 22, this.panelWidth - 28, 20).build());
         this.typeButtons.add(button);
      }

      int bottomY = this.panelY + this.panelHeight - 42;
      int bottomGap = 6;
      // Three equal buttons share the inner width less two gaps: a 560 panel gives (560-28-12)/3 =
      // 173 each.
      int sideButtonWidth = (this.panelWidth - 28 - bottomGap * 2) / 3;
      this.addRenderableWidget(Button.builder(Component.literal("Select all"), ignored -> {
         this.selected.addAll(this.types);
         this.refreshTypeButtons();
      }).bounds(this.panelX + 14, bottomY, sideButtonWidth, 22).build());
      this.addRenderableWidget(Button.builder(Component.literal("Select none"), ignored -> {
         this.selected.clear();
         this.refreshTypeButtons();
      }).bounds(this.panelX + 14 + sideButtonWidth + bottomGap, bottomY, sideButtonWidth, 22).build());
      this.confirmButton = this.addRenderableWidget(Button.builder(Component.literal("Confirm"), ignored -> this.applyAndClose())
         .bounds(this.panelX + 14 + (sideButtonWidth + bottomGap) * 2, bottomY, sideButtonWidth, 22).build());
      this.confirmButton.setTooltip(Tooltip.create(Component.literal("Apply this recipe-type filter")));

      int pagerY = bottomY - 30;
      this.prevButton = this.addRenderableWidget(Button.builder(Component.literal("Prev"), button -> {
         this.page = Math.max(0, this.page - 1);
         this.refreshTypeButtons();
      }).bounds(this.panelX + 14, pagerY, 72, 20).build());
      this.nextButton = this.addRenderableWidget(Button.builder(Component.literal("Next"), button -> {
         // Not bounded here; refreshTypeButtons clamps the page to the last one.
         this.page++;
         this.refreshTypeButtons();
      }).bounds(this.panelX + this.panelWidth - 86, pagerY, 72, 20).build());
      this.refreshTypeButtons();
   }

   private void refreshTypeButtons() {
      // Last page index: 25 types at 12 per page give 24/12 = 2; an empty list gives (-1)/12 = 0
      // by Java truncation. The clamp also matters when init runs again with a smaller pageSize.
      int maxPage = Math.max(0, (this.types.size() - 1) / this.pageSize);
      this.page = Math.min(this.page, maxPage);
      // The pager buttons only exist once init has built them.
      if (this.prevButton != null) {
         this.prevButton.active = this.page > 0;
         this.nextButton.active = this.page < maxPage;
      }
      this.visibleTypes.clear();
      for (int row = 0; row < this.typeButtons.size(); row++) {
         Button button = this.typeButtons.get(row);
         int index = this.page * this.pageSize + row;
         if (index < this.types.size()) {
            String type = this.types.get(index);
            this.visibleTypes.add(type);
            button.setMessage(typeLabel(type, this.selected.contains(type)));
            button.active = true;
         } else {
            button.setMessage(Component.empty());
            button.active = false;
         }
      }
   }

   private static String displayName(String type) {
      int colon = type.indexOf(':');
      String namespace = colon < 0 ? "minecraft" : type.substring(0, colon);
      String path = colon < 0 ? type : type.substring(colon + 1);
      String name = path.replace('_', ' ');
      if (!name.isEmpty()) {
         name = name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
      }
      return name + " (" + namespace + ")";
   }

   private static Component typeLabel(String type, boolean selected) {
      int colon = type.indexOf(':');
      String namespace = colon < 0 ? "minecraft" : type.substring(0, colon);
      String path = colon < 0 ? type : type.substring(colon + 1);
      String name = path.replace('_', ' ');
      if (!name.isEmpty()) {
         name = name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
      }

      // The text checkbox shows the state on the button itself, and the render overlay adds a
      // highlight for ticked rows.
      MutableComponent label = Component.literal(selected ? "[x] " : "[ ] ");
      label.append(Component.literal(name).withStyle(style -> style.withColor(RecipeAccessScreen.recipeTypeColor(type))));
      label.append(Component.literal(" (" + namespace + ")").withStyle(style -> style.withColor(ScreenChrome.MUTED)));
      return label;
   }

   private void applyAndClose() {
      this.parent.applyTypeFilter(this.selected);
      // Escape routes here through onClose too, so leaving the screen applies the selection rather
      // than discarding it.
      this.minecraft.setScreen(this.parent);
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
      this.extractTransparentBackground(graphics);
      ScreenChrome.begin(
         graphics,
         this.font,
         this.width,
         this.height,
         this.panelX,
         this.panelY,
         this.panelWidth,
         this.panelHeight,
         "RECIPE TYPE FILTER",
         "Choose categories · " + this.selected.size() + " of " + this.types.size() + " enabled",
         null
      );
      ScreenChrome.card(graphics, this.panelX + 8, this.panelY + 52, this.panelWidth - 16, this.panelHeight - 134);
      ScreenChrome.section(graphics, this.font, "Available categories", this.panelX + 14, this.panelY + 55, this.panelWidth - 28, "click to toggle");
      // Widgets are drawn after the card so they sit on it, and the highlights below come after
      // the widgets so they cover them.
      super.extractRenderState(graphics, mouseX, mouseY, delta);
      for (int row = 0; row < this.visibleTypes.size(); row++) {
         if (this.selected.contains(this.visibleTypes.get(row))) {
            ScreenChrome.selected(graphics, this.font, this.typeButtons.get(row), ScreenChrome.ACCENT_DARK, ScreenChrome.ACCENT, true);
         }
      }
      // Confirm is always drawn highlighted as the main action.
      ScreenChrome.selected(graphics, this.font, this.confirmButton, ScreenChrome.ACCENT_DARK, ScreenChrome.ACCENT, true);
      // Page count rounds up: 25 types at 12 per page give (25+11)/12 = 3; an empty list still
      // shows 1.
      String pageText = "Page " + (this.page + 1) + " / " + Math.max(1, (this.types.size() + this.pageSize - 1) / this.pageSize);
      graphics.text(
         this.font,
         Component.literal(pageText),
         this.panelX + (this.panelWidth - this.font.width(pageText)) / 2,
         this.panelY + this.panelHeight - 66,
         ScreenChrome.MUTED
      );
   }

   @Override
   public void onClose() {
      this.applyAndClose();
   }

   @Override
   public boolean isPauseScreen() {
      // Returning false keeps a single-player game running while the filter is open.
      return false;
   }
}
