// Plain stand-in for the game: a single chest or one half of a double chest; nothing else.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
