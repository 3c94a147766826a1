// Plain stand-in for the game: what killed an entity, by name; no attacker or damage types.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
