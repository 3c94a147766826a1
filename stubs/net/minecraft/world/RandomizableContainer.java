// Plain stand-in for the game: a container that may still hold an unrolled loot table; loot is never rolled.
package net.minecraft.world;

import net.minecraft.resources.Identifier;

public interface RandomizableContainer {
    Identifier getLootTable();
}
