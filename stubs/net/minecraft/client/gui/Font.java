// Plain stand-in for the game: the font the draw calls name; nothing is measured or drawn.
package net.minecraft.client.gui;

public class Font {
}
