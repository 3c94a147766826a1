// Plain stand-in for the game: the game modes the mod tells apart; adventure mode and per-mode abilities are left out.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, SPECTATOR
}
