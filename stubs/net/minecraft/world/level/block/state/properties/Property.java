// Plain stand-in for the game: a block state property with its default value; no value lists or parsing.
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name, T defaultValue) {
}
