// Plain stand-in for the game: the two hands; nothing else.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
