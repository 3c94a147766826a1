// Plain stand-in for the game: a one-line text box: typed characters append while it is focused, visible and editable, Backspace deletes the last one; the responder hears every change. No cursor or selection.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(char c) {
        if (!focused || !visible || !editable) return false;
        // Any character is appended as typed. The game's box drops characters that are not allowed
        // in chat, such as control characters, but this stub keeps them.
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused || !visible || !editable || event.key() != 259) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (value.isEmpty() && hint != null) graphics.text(null, hint, x + 4, y + (height - 8) / 2, 0xFF808080);
        else graphics.text(null, Component.literal(value), x + 4, y + (height - 8) / 2, editable ? 0xFFE0E0E0 : 0xFF707070);
    }
}
