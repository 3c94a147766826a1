// Plain stand-in for the game: a shulker box, facing the way its lid opens; no colours or item contents.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class ShulkerBoxBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.UP);

    public ShulkerBoxBlock() {
        super(false, FACING);
    }

    @Override
    public BlockEntity newBlockEntity(Level level, BlockPos pos, BlockState state) {
        return new ShulkerBoxBlockEntity(level, pos, state);
    }
}
