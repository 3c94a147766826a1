// Plain stand-in for the game: a copper golem with weather state, golem state, opened-chest position, the no-item animation and a brain, plus the game's two statue acts; no weathering over time, no own chest-sorting AI.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WeatheringCopper;

public class CopperGolem extends Mob {
    private final Brain<CopperGolem> brain = new Brain<>();
    private final AnimationState interactionGetNoItemAnimationState = new AnimationState();
    private WeatheringCopper.WeatherState weatherState = WeatheringCopper.WeatherState.UNAFFECTED;
    private CopperGolemState state = CopperGolemState.IDLE;
    private BlockPos openedChestPos;

    public CopperGolem(Level level) {
        super(level);
    }

    public Brain<CopperGolem> getBrain() {
        return brain;
    }

    public WeatheringCopper.WeatherState getWeatherState() {
        return weatherState;
    }

    /** Host side. */
    public void setWeatherState(WeatheringCopper.WeatherState weatherState) {
        this.weatherState = weatherState;
    }

    public CopperGolemState getState() {
        return state;
    }

    public void setState(CopperGolemState state) {
        this.state = state;
    }

    public void setOpenedChestPos(BlockPos pos) {
        this.openedChestPos = pos;
    }

    public void clearOpenedChestPos() {
        this.openedChestPos = null;
    }

    public AnimationState getInteractionGetNoItemAnimationState() {
        return interactionGetNoItemAnimationState;
    }

    /** Host side: the golem turns into a statue; the statue is placed at its feet, then the golem is discarded. */
    public BlockPos turnIntoStatue() {
        BlockPos pos = blockPosition();
        level().setBlock(pos, Blocks.COPPER_GOLEM_STATUE.defaultBlockState());
        discard();
        return pos;
    }

    /** Host side: a golem comes back from a statue; it is added on the statue, then the statue is removed. */
    public static CopperGolem comeBackFromStatue(ServerLevel level, BlockPos statuePos) {
        CopperGolem golem = new CopperGolem(level);
        golem.setPos(statuePos.getX() + 0.5, statuePos.getY(), statuePos.getZ() + 0.5);
        level.addFreshEntity(golem);
        level.removeBlock(statuePos);
        return golem;
    }
}
