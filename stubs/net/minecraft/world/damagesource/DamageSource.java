// Plain stand-in for the game: what killed an entity, by name.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
