// Plain stand-in for the game: a shulker box's container; its lid is OPENED while anyone has it open, else CLOSED (no animation in between).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
    public ShulkerBoxBlockEntity(Level level, BlockPos pos, BlockState state) {
        super(level, pos, state);
    }

    public AnimationStatus getAnimationStatus() {
        return getOpenCount() > 0 ? AnimationStatus.OPENED : AnimationStatus.CLOSED;
    }

    public enum AnimationStatus {
        CLOSED, OPENED
    }
}
