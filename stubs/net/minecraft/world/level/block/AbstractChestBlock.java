// Plain stand-in for the game: the common type of chests and ender chests; no shapes or menus.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class AbstractChestBlock extends Block {
    protected AbstractChestBlock(Property<?>... properties) {
        super(false, properties);
    }
}
