// Plain stand-in for the game: an animation that remembers the tick it was started at; nothing is animated.
package net.minecraft.world.entity;

public class AnimationState {
    private int startTick = -1;

    public void start(int tick) {
        this.startTick = tick;
    }

    public boolean isStarted() {
        return startTick >= 0;
    }
}
