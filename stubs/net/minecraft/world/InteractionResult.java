// Plain stand-in for the game: the outcome of a right-click; only PASS and SUCCESS, no held-item swap.
package net.minecraft.world;

public enum InteractionResult {
    PASS, SUCCESS
}
