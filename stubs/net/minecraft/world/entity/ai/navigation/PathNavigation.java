// Plain stand-in for the game: moves the mob in a straight line toward its target, 0.2 blocks a tick times the speed modifier; done on arrival or stop, never stuck. No path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // Always true in this stub; the game's navigation returns false when it can find no path
        // to the point.
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        Vec3 position = entity.position();
        return moveTo(position.x(), position.y(), position.z(), speedModifier);
    }

    public void stop() {
        target = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public boolean isInProgress() {
        return target != null;
    }

    public boolean isStuck() {
        return false;
    }

    public void tick() {
        if (target == null) return;
        Vec3 position = mob.position();
        double step = 0.2 * speedModifier;
        double distance = Math.sqrt(position.distanceToSqr(target));
        if (distance <= step) {
            mob.setPos(target.x(), target.y(), target.z());
            target = null;
        } else {
            double f = step / distance;
            mob.setPos(position.x() + (target.x() - position.x()) * f, position.y() + (target.y() - position.y()) * f,
                    position.z() + (target.z() - position.z()) * f);
        }
    }
}
