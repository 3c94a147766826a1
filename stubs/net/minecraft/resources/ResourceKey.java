// Plain stand-in for the game: a typed key; here only the key of a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
}
