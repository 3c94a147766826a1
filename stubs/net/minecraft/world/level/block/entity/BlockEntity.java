// Plain stand-in for the game: the data a block keeps at its position; no saving or ticking.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final Level level;
    private final BlockPos pos;
    private BlockState state;

    protected BlockEntity(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }

    /** Host side: the block changed its state in place. */
    public void setBlockState(BlockState state) {
        this.state = state;
    }

    public void setChanged() {
    }
}
