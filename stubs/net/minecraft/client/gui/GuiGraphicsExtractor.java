// Stand-in for the game's GUI renderer: it records the text and item icons drawn, with their positions,
// so that a screen can be printed; fills and outlines draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public record Drawn(int x, int y, String text) {
    }

    private final List<Drawn> drawn = new ArrayList<>();

    public List<Drawn> drawn() {
        return drawn;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
    }

    public void outline(int x, int y, int width, int height, int argb) {
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        drawn.add(new Drawn(x, y, text.getString()));
    }

    /**
     * maxWidth is ignored and the text stays on one line, where the game wraps it.
     */
    public void textWithWordWrap(Font font, Component text, int x, int y, int maxWidth, int argb) {
        text(font, text, x, y, argb);
    }

    /** An item icon, drawn as {item id}. */
    public void item(ItemStack stack, int x, int y) {
        drawn.add(new Drawn(x, y, "{" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "}"));
    }

    /** The count drawn over an icon, when more than one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) {
            drawn.add(new Drawn(x + 1, y, "x" + stack.getCount()));
        }
    }
}
