// Plain stand-in for the game: the render pipeline the draw calls name; it is only a name, nothing renders.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final String GUI_TEXTURED = "gui_textured";
}
