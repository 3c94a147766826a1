// Plain stand-in for the game: a chest, single or one half of a double chest; its container is one half or both halves joined, and null when a solid block above blocks it unless told to ignore that. No cats, menus or waterlogging.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends AbstractChestBlock {
    public static final Property<ChestType> TYPE = new Property<>("type", ChestType.SINGLE);
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);

    public ChestBlock() {
        super(TYPE, FACING);
    }

    @Override
    public BlockEntity newBlockEntity(Level level, BlockPos pos, BlockState state) {
        return new ChestBlockEntity(level, pos, state);
    }

    /** The other half: to the clockwise side of the facing for a LEFT half, the counter-clockwise side for a RIGHT one. */
    public static BlockPos getConnectedBlockPos(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        return pos.relative(state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise());
    }

    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity self)) return null;
        if (!ignoreBlocked && isBlocked(level, pos)) return null;
        if (state.getValue(TYPE) == ChestType.SINGLE) return self;
        BlockPos otherPos = getConnectedBlockPos(pos, state);
        BlockState other = level.getBlockState(otherPos);
        if (other.getBlock() != block || other.getValue(TYPE) == ChestType.SINGLE || other.getValue(TYPE) == state.getValue(TYPE)
                || !(level.getBlockEntity(otherPos) instanceof ChestBlockEntity otherHalf)) {
            return self;
        }
        if (!ignoreBlocked && isBlocked(level, otherPos)) return null;
        return new CompoundContainer(self, otherHalf);
    }

    private static boolean isBlocked(Level level, BlockPos pos) {
        return level.getBlockState(pos.above()).getBlock().isSolid();
    }
}
