// Plain stand-in for the game: a barrel's container; no lid sound.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(Level level, BlockPos pos, BlockState state) {
        super(level, pos, state);
    }
}
