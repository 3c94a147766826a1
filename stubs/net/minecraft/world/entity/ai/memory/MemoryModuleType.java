// Plain stand-in for the game: the brain memories the mod touches; no codecs or expiry.
package net.minecraft.world.entity.ai.memory;

public record MemoryModuleType<U>(String name) {
    public static final MemoryModuleType<Object> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<Object> LOOK_TARGET = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<Object> PATH = new MemoryModuleType<>("path");
    public static final MemoryModuleType<Integer> TRANSPORT_ITEMS_COOLDOWN_TICKS = new MemoryModuleType<>("transport_items_cooldown_ticks");
}
