// Plain stand-in for the game: the one client for the one player: language option, current screen and the player's input (typing, keys, mouse clicks, resizing) with draw calls printed one line each. No window, no rendering, no client level.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final Font font = new Font();
    public Player player;
    public Screen screen;
    private int width = 400;
    private int height = 240;
    private int mouseX = -1;
    private int mouseY = -1;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public void setScreenAndShow(Screen screen) {
        setScreen(screen);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, width, height);
        System.out.println("[screen] " + (screen == null ? "closed" : screen.getClass().getSimpleName()));
    }

    /** Host side: the client now plays as this player. */
    public void connect(Player player) {
        this.player = player;
        this.screen = null;
    }

    /** Host side: each character is a key press (its upper-case character as key code, space 32) and then the character. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) screen.keyPressed(new KeyEvent(Character.toUpperCase(c)));
            if (screen != null) screen.charTyped(c);
        }
    }

    /** Host side: Enter 257, keypad Enter 335, Backspace 259, Escape 256. */
    public void pressKey(int key) {
        if (screen != null) screen.keyPressed(new KeyEvent(key));
    }

    /** Host side. */
    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (screen != null) screen.mouseClicked(x, y);
    }

    /** Host side: the window's GUI size changes; the screen rebuilds its widgets. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.init(this, width, height);
    }

    /** Host side: one frame of the current screen, printed. */
    public void render() {
        if (screen != null) screen.extractRenderState(new GuiGraphicsExtractor(), mouseX, mouseY, 0.0F);
    }
}
