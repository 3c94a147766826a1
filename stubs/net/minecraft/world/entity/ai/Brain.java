// Plain stand-in for the game: a mob's memories and active activities; it has no behaviours, so none ever run.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Set<String> activeActivities = new HashSet<>(Set.of("idle"));

    public Set<Object> getRunningBehaviors() {
        return Set.of();
    }

    public void stopAll(ServerLevel level, E entity) {
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        memories.put(type, value);
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
    }

    public Set<String> getActiveActivities() {
        return activeActivities;
    }
}
