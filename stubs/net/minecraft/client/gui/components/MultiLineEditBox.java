// Stand-in for the game's MultiLineEditBox: a text area with a character limit, drawn as <value>.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;

    private MultiLineEditBox(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int characterLimit) {
        this.characterLimit = characterLimit;
    }

    public void setValue(String value) {
        this.value = value.length() > characterLimit ? value.substring(0, characterLimit) : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        graphics.text(null, Component.literal("<" + value + ">"), getX(), getY(), -1);
    }

    public static final class Builder {
        private int x;
        private int y;

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        /**
         * The placeholder is dropped here, while the game's builder keeps it and shows it while
         * the box is empty.
         */
        public Builder setPlaceholder(Component placeholder) {
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(x, y, width, height, message);
        }
    }
}
