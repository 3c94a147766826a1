// Plain stand-in for the game: one chunk's block states and block entities; air is not stored.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /** Host side: a changed block drops its block entity and the new block creates its own. */
    public void setBlockState(Level level, BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (state.getBlock() == Blocks.AIR) states.remove(pos);
        else states.put(pos, state);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (old.getBlock() != state.getBlock() || blockEntity == null) {
            blockEntities.remove(pos);
            blockEntity = state.getBlock().newBlockEntity(level, pos, state);
            if (blockEntity != null) blockEntities.put(pos, blockEntity);
        } else {
            blockEntity.setBlockState(state);
        }
    }
}
