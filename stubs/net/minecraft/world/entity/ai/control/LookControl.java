// Plain stand-in for the game: where a mob looks; the stand-in does not turn heads, so it keeps nothing.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    public void setLookAt(double x, double y, double z) {
    }

    public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
    }
}
