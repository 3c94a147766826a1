// Plain stand-in for the game: each draw call prints one line: texts with their string and ARGB colour (alpha 00 is invisible), sprites by id, items by id, tooltips. Nothing is rendered; other draw calls are left out.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public void centeredText(Font font, Component text, int x, int y, int colour) {
        System.out.printf("[draw] text \"%s\" centered at %d,%d colour %08X%n", text.getString(), x, y, colour);
    }

    public void text(Font font, Component text, int x, int y, int colour) {
        System.out.printf("[draw] text \"%s\" at %d,%d colour %08X%n", text.getString(), x, y, colour);
    }

    public void blitSprite(String pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v,
                           int x, int y, int width, int height) {
        System.out.printf("[draw] sprite %s at %d,%d%n", sprite, x, y);
    }

    public void item(ItemStack stack, int x, int y) {
        System.out.printf("[draw] item %s at %d,%d%n", stack.getItem(), x, y);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        System.out.printf("[draw] tooltip \"%s\"%n", stack.getHoverName().getString());
    }
}
