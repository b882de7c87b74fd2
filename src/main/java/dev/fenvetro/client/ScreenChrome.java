/*
 * Provides static drawing helpers and one dark palette for the recipe screens. begin paints the
 * dimmed backdrop, shadowed panel, header band and accent stripe, then places an optional chip at
 * the top right and truncates the title and subtitle to the space left of it. The other helpers
 * draw cards, section headings, chips and highlighted buttons, and all width-limited text goes
 * through fit.
 */
package dev.fenvetro.client;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Small reusable framing for the recipe screens. */
final class ScreenChrome {
   /**
    * Colours are ARGB ints; PANEL's F0 alpha leaves it slightly see-through.
    */
   static final int INK = 0xFF0C1118;
   static final int PANEL = 0xF0161D27;
   static final int CARD = 0xFF1B2430;
   static final int CARD_DARK = 0xFF121923;
   static final int BORDER = 0xFF354456;
   static final int ACCENT = 0xFF69C9C1;
   static final int ACCENT_DARK = 0xFF275B5B;
   static final int TEXT = 0xFFF2F5F8;
   static final int MUTED = 0xFFAFBDCC;
   static final int GOOD = 0xFF8BD5A3;
   static final int WARN = 0xFFFFCA78;
   static final int DANGER = 0xFFFF8C82;

   private ScreenChrome() {}

   static void begin(GuiGraphicsExtractor graphics, Font font, int width, int height, int x, int y, int panelW, int panelH, String title, String subtitle, String chip) {
      graphics.fill(0, 0, width, height, 0x55070B10);
      graphics.fill(x + 4, y + 5, x + panelW + 4, y + panelH + 5, 0x90000000);
      graphics.fill(x, y, x + panelW, y + panelH, PANEL);
      graphics.fill(x + 1, y + 1, x + panelW - 1, y + 48, 0xFF1C2632);
      graphics.outline(x, y, panelW, panelH, BORDER);
      graphics.fill(x + 1, y + 1, x + 4, y + panelH - 1, ACCENT);

      // The chip may use up to a third of the panel: a 560 panel allows 186 pixels, so at most 162
      // pixels of chip text.
      int chipAvailable = panelW / 3;
      int titleRight = panelW - 28;
      if (chip != null && !chip.isBlank()) {
         int chipTextMax = Math.min(font.width(chip), Math.max(20, chipAvailable - 24));
         String visibleChip = fit(chip, chipTextMax, font);
         int chipW = font.width(visibleChip) + 16;
         int chipX = x + panelW - chipW - 12;
         graphics.fill(chipX, y + 12, chipX + chipW, y + 32, CARD_DARK);
         graphics.outline(chipX, y + 12, chipW, 20, BORDER);
         graphics.text(font, Component.literal(visibleChip), chipX + 8, y + 18, ACCENT);
         // With a chip, the title and subtitle stop 22 pixels short of it, but keep at least 12
         // pixels.
         titleRight = Math.max(12, (chipX - x) - 22);
      }

      String visibleTitle = fit(title, titleRight, font);
      String visibleSubtitle = fit(subtitle, titleRight, font);
      graphics.text(font, Component.literal(visibleTitle), x + 14, y + 10, TEXT);
      graphics.text(font, Component.literal(visibleSubtitle), x + 14, y + 29, MUTED);
   }

   static void card(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
      // A panel too small for its content can yield a zero or negative size, which draws nothing.
      if (width <= 0 || height <= 0) {
         return;
      }
      graphics.fill(x, y, x + width, y + height, CARD_DARK);
      graphics.outline(x, y, width, height, BORDER);
   }

   static void section(GuiGraphicsExtractor graphics, Font font, String title, int x, int y, int width, String action) {
      // The heading gets at most half the width; the action text takes what is left after an
      // 8-pixel gap and is right-aligned.
      String visibleTitle = fit(title.toUpperCase(Locale.ROOT), Math.max(12, width / 2), font);
      graphics.text(font, Component.literal(visibleTitle), x, y, ACCENT);
      if (action != null && !action.isBlank()) {
         int maxAction = Math.max(12, width - font.width(visibleTitle) - 8);
         String visibleAction = fit(action, maxAction, font);
         int w = font.width(visibleAction);
         graphics.text(font, Component.literal(visibleAction), x + width - w, y, MUTED);
      }
      graphics.fill(x, y + 12, x + width, y + 13, BORDER);
   }

   static void chip(GuiGraphicsExtractor graphics, Font font, String label, int x, int y, int color) {
      int w = font.width(label) + 12;
      graphics.fill(x, y, x + w, y + 16, 0xAA101720);
      graphics.outline(x, y, w, 16, color);
      graphics.text(font, Component.literal(label), x + 6, y + 4, color);
   }

   static void selected(GuiGraphicsExtractor graphics, Font font, Button button, int fill, int border, boolean prominent) {
      // Hidden or disabled buttons keep their normal look, so empty filter rows stay plain.
      if (button == null || !button.visible || !button.active) {
         return;
      }
      int x = button.getX();
      int y = button.getY();
      int w = button.getWidth();
      int h = button.getHeight();
      graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
      graphics.outline(x, y, w, h, border);
      Component message = button.getMessage();
      // Prominent buttons centre their label with at least a 4-pixel inset; others use a 6-pixel
      // left inset.
      int textX = prominent ? x + Math.max(4, (w - font.width(message)) / 2) : x + 6;
      // Centres a 9-pixel text line: a 20-high button gives an offset of 5.
      graphics.text(font, message, textX, y + (h - 9) / 2, TEXT);
   }

   private static String fit(String value, int maxWidth, Font font) {
      if (font.width(value) <= maxWidth) {
         return value;
      }
      String result = value;
      // Removes one character at a time until the text plus an ellipsis fits.
      while (!result.isEmpty() && font.width(result + "…") > maxWidth) {
         result = result.substring(0, result.length() - 1);
      }
      // If nothing fits, only the ellipsis is returned, even when it is wider than maxWidth.
      return result.isEmpty() ? "…" : result + "…";
   }
}
