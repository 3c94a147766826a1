// Plain stand-in for the game: the box a shulker lid sweeps while it opens; the mob itself is left out.
package net.minecraft.world.entity.monster;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shulker {
    /** The slab in front of the face the lid opens toward, as thick as the progress from oldProgress to progress, times scale. */
    public static AABB getProgressDeltaAabb(float scale, Direction direction, float oldProgress, float progress, Vec3 bottomCenter) {
        double depth = scale * (progress - oldProgress);
        double[] min = {bottomCenter.x() - 0.5, bottomCenter.y(), bottomCenter.z() - 0.5};
        double[] max = {bottomCenter.x() + 0.5, bottomCenter.y() + 1, bottomCenter.z() + 0.5};
        int[] steps = {direction.getStepX(), direction.getStepY(), direction.getStepZ()};
        for (int axis = 0; axis < 3; axis++) {
            if (steps[axis] > 0) {
                min[axis] = max[axis];
                max[axis] += depth;
            } else if (steps[axis] < 0) {
                max[axis] = min[axis];
                min[axis] -= depth;
            }
        }
        return new AABB(min[0], min[1], min[2], max[0], max[1], max[2]);
    }
}
