// Plain stand-in for the game: sound categories; the categories the mod does not use are left out.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, NEUTRAL, PLAYERS
}
