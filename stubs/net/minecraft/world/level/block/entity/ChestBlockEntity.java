// Plain stand-in for the game: a chest's container; no lid animation or sound.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(Level level, BlockPos pos, BlockState state) {
        super(level, pos, state);
    }
}
