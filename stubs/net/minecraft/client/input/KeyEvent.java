// Plain stand-in for the game: a key press by key code.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
