/*
 * Stores the chest positions designated for golem scanning. Each operation first uses the level's
 * DesignatedChestsSavedData. When there is no level, or the saved data cannot be obtained, it
 * falls back to static in-memory sets, kept per dimension or in one shared default set. Each
 * fallback set has a matching chunk index, so nearby lookups touch only the chunks that overlap
 * the search square, then filter by squared distance and sort nearest first. Toggling treats both
 * halves of a double chest as a single unit.
 */
package com.valsavel.ai;

import com.valsavel.ValsavelMod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class DesignatedChestManager {

    /**
     * Kayitli veri bulunamadiginda kullanilan bellek ici depolama.
     */
    private static final Set<BlockPos> DEFAULT_STORAGE = ConcurrentHashMap.newKeySet();
    /**
     * Fallback sets, one per dimension, created on first use.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> LEVEL_STORAGE = new ConcurrentHashMap<>();
    /**
     * Fallback chunk indexes map a packed chunk coordinate to the positions inside that chunk, and
     * must hold the same positions as the matching fallback set.
     */
    private static final Map<Long, Set<BlockPos>> DEFAULT_CHUNK_INDEX = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Map<Long, Set<BlockPos>>> LEVEL_CHUNK_INDEX = new ConcurrentHashMap<>();

    /**
     * Returns the shared default set when the level is null, its dimension is null or the lookup
     * throws.
     */
    private static Set<BlockPos> getFallbackSet(ServerLevel level) {
        if (level != null) {
            try {
                ResourceKey<Level> dim = level.dimension();
                if (dim != null) {
                    return LEVEL_STORAGE.computeIfAbsent(dim, k -> ConcurrentHashMap.newKeySet());
                }
            } catch (Exception ignored) {}
        }
        return DEFAULT_STORAGE;
    }

    private static Map<Long, Set<BlockPos>> getFallbackChunkIndex(ServerLevel level) {
        if (level != null) {
            try {
                ResourceKey<Level> dim = level.dimension();
                if (dim != null) {
                    return LEVEL_CHUNK_INDEX.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
                }
            } catch (Exception ignored) {}
        }
        return DEFAULT_CHUNK_INDEX;
    }

    /**
     * Creates the saved data if it is missing. Returns null for a null level or storage, and logs
     * and returns null on any exception, which sends callers to the fallback.
     */
    private static DesignatedChestsSavedData getSavedData(ServerLevel level) {
        if (level == null) return null;
        try {
            if (level.getDataStorage() == null) return null;
            return level.getDataStorage().computeIfAbsent(DesignatedChestsSavedData.TYPE);
        } catch (Exception e) {
            ValsavelMod.LOGGER.error("Failed to get DesignatedChestsSavedData from level", e);
            return null;
        }
    }

    public static boolean toggleChest(ServerLevel level, BlockPos pos) {
        if (pos == null) return false;
        // The immutable copy is what gets stored, so a mutable position passed by the caller
        // cannot change inside a set later.
        BlockPos immutablePos = pos.immutable();
        BlockPos otherHalf = CopperGolemChestInspectionHandler.getConnectedChestPos(level, immutablePos);

        // Example: if only the other half is designated, both halves are removed and false is
        // returned; if neither is, both are added and true is returned.
        boolean currentlyDesignated = isDesignated(level, immutablePos) || (otherHalf != null && isDesignated(level, otherHalf));
        if (currentlyDesignated) {
            removeChest(level, immutablePos);
            if (otherHalf != null) {
                removeChest(level, otherHalf);
            }
            return false;
        } else {
            addChest(level, immutablePos);
            if (otherHalf != null) {
                addChest(level, otherHalf);
            }
            return true;
        }
    }

    public static boolean toggleChest(BlockPos pos) {
        return toggleChest(null, pos);
    }

    public static void addChest(ServerLevel level, BlockPos pos) {
        if (pos == null) return;
        BlockPos immutablePos = pos.immutable();
        if (level != null) {
            DesignatedChestsSavedData data = getSavedData(level);
            if (data != null) {
                data.add(immutablePos);
                return;
            }
        }
        // The chunk index is updated only when the set actually gained the position, which keeps
        // duplicates out and the two structures in step.
        if (getFallbackSet(level).add(immutablePos)) {
            getFallbackChunkIndex(level).computeIfAbsent(
                    ChunkPos.pack(immutablePos), k -> ConcurrentHashMap.newKeySet()).add(immutablePos);
        }
    }

    public static void addChest(BlockPos pos) { addChest(null, pos); }

    public static void removeChest(ServerLevel level, BlockPos pos) {
        if (pos == null) return;
        if (level != null) {
            DesignatedChestsSavedData data = getSavedData(level);
            if (data != null) {
                data.remove(pos);
                return;
            }
        }
        if (getFallbackSet(level).remove(pos)) {
            long chunkKey = ChunkPos.pack(pos);
            Map<Long, Set<BlockPos>> index = getFallbackChunkIndex(level);
            // Returning null from computeIfPresent deletes the chunk bucket once its last position
            // is removed.
            index.computeIfPresent(chunkKey, (k, set) -> {
                set.remove(pos);
                return set.isEmpty() ? null : set;
            });
        }
    }

    public static void removeChest(BlockPos pos) { removeChest(null, pos); }

    public static boolean isDesignated(ServerLevel level, BlockPos pos) {
        if (pos == null) return false;
        if (level != null) {
            DesignatedChestsSavedData data = getSavedData(level);
            if (data != null) return data.contains(pos);
        }
        return getFallbackSet(level).contains(pos);
    }

    public static boolean isDesignated(BlockPos pos) { return isDesignated(null, pos); }

    public static Set<BlockPos> getDesignatedChests(ServerLevel level) {
        if (level != null) {
            DesignatedChestsSavedData data = getSavedData(level);
            if (data != null) return data.getDesignatedChests();
        }
        // The fallback path returns an unmodifiable snapshot, so later changes do not show up in
        // it.
        return Collections.unmodifiableSet(new HashSet<>(getFallbackSet(level)));
    }

    public static Set<BlockPos> getDesignatedChests() { return getDesignatedChests(null); }

    public static List<BlockPos> getDesignatedChestsNearby(ServerLevel level, BlockPos center, double maxDistanceSq) {
        // A null centre or negative squared distance gives an empty list.
        if (center == null || maxDistanceSq < 0) return Collections.emptyList();

        double radius = Math.sqrt(maxDistanceSq);
        // Chunk X range of the square around the centre; shifting right by 4 floors even for
        // negative values. Example: x = 100 and radius 32 give chunks 68 >> 4 = 4 through 132 >> 4
        // = 8.
        int minCX = ((int) Math.floor(center.getX() - radius)) >> 4;
        int maxCX = ((int) Math.floor(center.getX() + radius)) >> 4;
        int minCZ = ((int) Math.floor(center.getZ() - radius)) >> 4;
        int maxCZ = ((int) Math.floor(center.getZ() + radius)) >> 4;

        DesignatedChestsSavedData data = level != null ? getSavedData(level) : null;
        // The fallback index is read only when the level has no saved data.
        Map<Long, Set<BlockPos>> fallbackIndex = (data == null) ? getFallbackChunkIndex(level) : null;
        List<BlockPos> nearby = new ArrayList<>();

        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                long chunkKey = ChunkPos.pack(cx, cz);
                Collection<BlockPos> chestsInChunk;
                if (data != null) {
                    chestsInChunk = data.getChestsInChunk(chunkKey);
                } else {
                    Set<BlockPos> set = fallbackIndex.get(chunkKey);
                    chestsInChunk = (set != null) ? set : Collections.emptySet();
                }

                for (BlockPos pos : chestsInChunk) {
                    // Corners of the chunk square lie outside the radius, so each position is
                    // still checked against the exact squared distance.
                    if (center.distSqr(pos) <= maxDistanceSq) {
                        nearby.add(pos);
                    }
                }
            }
        }
        // En yakindan uzaga sirala
        nearby.sort(Comparator.comparingDouble(p -> center.distSqr(p)));
        return nearby;
    }

    public static List<BlockPos> getDesignatedChestsNearby(BlockPos center, double maxDistanceSq) {
        return getDesignatedChestsNearby(null, center, maxDistanceSq);
    }

    public static void clear() {
        // Only the in-memory fallback is cleared; saved data is left untouched.
        DEFAULT_STORAGE.clear();
        LEVEL_STORAGE.clear();
        DEFAULT_CHUNK_INDEX.clear();
        LEVEL_CHUNK_INDEX.clear();
    }
}
