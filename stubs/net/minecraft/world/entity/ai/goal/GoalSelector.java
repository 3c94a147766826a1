// Plain stand-in for the game: each tick stops the goals that can no longer continue, starts the usable ones whose flags are free or held by a goal of a larger priority number (stopping that one), then ticks the running ones. No disabled flags or tick skipping.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.getGoal() == goal) {
                if (wrapped.isRunning()) wrapped.stop();
                availableGoals.remove(wrapped);
            }
        }
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public void tick() {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) wrapped.stop();
        }
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() || !availableGoals.contains(wrapped)) continue;
            List<WrappedGoal> holders = new ArrayList<>();
            boolean free = true;
            for (WrappedGoal other : availableGoals) {
                if (other != wrapped && other.isRunning()
                        && other.getGoal().getFlags().stream().anyMatch(wrapped.getGoal().getFlags()::contains)) {
                    holders.add(other);
                    free &= other.getPriority() > wrapped.getPriority();
                }
            }
            if (free && wrapped.getGoal().canUse()) {
                holders.forEach(WrappedGoal::stop);
                wrapped.start();
            }
        }
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning()) wrapped.getGoal().tick();
        }
    }
}
