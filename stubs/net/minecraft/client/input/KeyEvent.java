// Plain stand-in for the game: a key press by key code; scan code and modifiers are left out.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
