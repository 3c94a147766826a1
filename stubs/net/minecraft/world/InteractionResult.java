// Plain stand-in for the game: the outcome of a right-click.
package net.minecraft.world;

public enum InteractionResult {
    PASS, SUCCESS
}
