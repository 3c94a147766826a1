/*
 * Keeps a saved set of chest block positions and stores them as a plain list of BlockPos through
 * CODEC. A second map groups the same positions by packed chunk key, so callers can ask for the
 * chests in one chunk without scanning them all. The constructors, add, remove and clear keep the
 * set and the chunk map in step. Only the mutators call setDirty, so only a real change marks the
 * data for saving; loading from the codec does not.
 */
package com.valsavel.ai;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DesignatedChestsSavedData extends SavedData {

    // Identifier for save data
    public static final Identifier ID = Identifier.fromNamespaceAndPath("valsavel", "designated_chests");

    // Codec: plain BlockPos list
    public static final Codec<DesignatedChestsSavedData> CODEC =
            BlockPos.CODEC.listOf().xmap(
                    DesignatedChestsSavedData::new,
                    DesignatedChestsSavedData::getChestList
            );

    /**
     * Registers this data under ID, with the no-arg constructor for a fresh world and CODEC for
     * reading and writing the list form.
     */
    public static final SavedDataType<DesignatedChestsSavedData> TYPE = new SavedDataType<>(ID, DesignatedChestsSavedData::new, CODEC, null);

    /**
     * The main record of chests, and the only source for saving. It is a concurrent key set, so
     * reads and writes from different threads do not need outside locking.
     */
    private final Set<BlockPos> designatedChests = ConcurrentHashMap.newKeySet();
    // Chests grouped by chunk for fast nearby queries
    private final Map<Long, Set<BlockPos>> chunkIndex = new ConcurrentHashMap<>();

    // Default constructor, used by the SavedDataType
    public DesignatedChestsSavedData() {
        super();
    }

    // Constructor from the decoded list
    public DesignatedChestsSavedData(List<BlockPos> chestList) {
        // Runs when the codec decodes a saved list. Null entries are skipped, and duplicates add
        // nothing to the set. A position enters the chunk index only when the set accepted it, so
        // the two structures match from the start.
        if (chestList != null) {
            for (BlockPos pos : chestList) {
                if (pos != null) {
                    BlockPos immutable = pos.immutable();
                    if (this.designatedChests.add(immutable)) {
                        this.chunkIndex.computeIfAbsent(ChunkPos.pack(immutable), k -> ConcurrentHashMap.newKeySet()).add(immutable);
                    }
                }
            }
        }
    }

    // Helper method for the codec's xmap
    public List<BlockPos> getChestList() {
        // Returns a fresh copy for the codec to encode, in the set's iteration order, so the saved
        // order is not meaningful.
        return new ArrayList<>(this.designatedChests);
    }

    // Getter for core mod logic
    public Set<BlockPos> getDesignatedChests() {
        return Collections.unmodifiableSet(this.designatedChests);
    }

    /**
     * chunkKey must use the same packing as ChunkPos.pack. The returned view reads the live chunk
     * set, so it reflects later adds and removes, but it cannot change them.
     */
    public Set<BlockPos> getChestsInChunk(long chunkKey) {
        Set<BlockPos> chests = this.chunkIndex.get(chunkKey);
        // Return an unmodifiable view
        return chests != null ? Collections.unmodifiableSet(chests) : Collections.emptySet();
    }

    public boolean add(BlockPos pos) {
        if (pos == null) return false;
        // Stores an immutable copy so that a mutable position passed in and changed later cannot
        // corrupt the set or the index.
        BlockPos immutablePos = pos.immutable();
        boolean added = this.designatedChests.add(immutablePos);
        if (added) {
            // Creates the chunk bucket on demand. setDirty runs only for a new position, so
            // re-adding an existing chest is not saved again.
            this.chunkIndex.computeIfAbsent(ChunkPos.pack(immutablePos), k -> ConcurrentHashMap.newKeySet()).add(immutablePos);
            this.setDirty();
        }
        return added;
    }

    public boolean remove(BlockPos pos) {
        if (pos == null) return false;
        // The lookup works with a mutable position too, since BlockPos equality compares
        // coordinates.
        boolean removed = this.designatedChests.remove(pos);
        if (removed) {
            long chunkKey = ChunkPos.pack(pos);
            // Drops the chunk's bucket when its last chest leaves, by returning null from
            // computeIfPresent. This keeps getChestsInChunk answering with the empty set instead
            // of an empty bucket.
            this.chunkIndex.computeIfPresent(chunkKey, (k, set) -> {
                set.remove(pos);
                return set.isEmpty() ? null : set;
            });
            this.setDirty();
        }
        return removed;
    }

    public boolean contains(BlockPos pos) {
        if (pos == null) return false;
        return this.designatedChests.contains(pos);
    }

    /**
     * An already empty store is left alone, so clear does not mark it dirty.
     */
    public void clear() {
        if (!this.designatedChests.isEmpty()) {
            this.designatedChests.clear();
            this.chunkIndex.clear();
            this.setDirty();
        }
    }
}
