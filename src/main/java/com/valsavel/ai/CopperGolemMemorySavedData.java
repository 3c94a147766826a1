/*
 * Persistent store of each copper golem's memory of chest contents, keyed by golem UUID and then
 * by chest position. CODEC saves it as a list of GolemMemoryRecord, each holding StoredMemoryEntry
 * values; loading goes through the list constructor and saving through toRecords. The mutators
 * update the nested concurrent maps inside compute calls and call setDirty only when something
 * actually changed, so identical writes do not mark the data for saving. Null and air items are
 * filtered out on load, save and write, and unknown item IDs are skipped with a warning instead of
 * failing the load.
 */
package com.valsavel.ai;

import com.valsavel.ValsavelMod;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class CopperGolemMemorySavedData extends SavedData {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("valsavel", "golem_chest_memories");
    /**
     * Decoding turns IDs into items and drops unknown or air entries with a warning. Encoding
     * drops null and air items and any item without a registry key.
     */
    public static final Codec<List<Item>> RESILIENT_ITEM_LIST_CODEC = Identifier.CODEC.listOf()
            .xmap(ids -> {
                List<Item> items = new ArrayList<>();
                for (Identifier id : ids) {
                    if (id == null) continue;
                    Optional<Holder.Reference<Item>> ref = BuiltInRegistries.ITEM.get(id);
                    if (ref.isPresent() && ref.get().value() != null && ref.get().value() != Items.AIR) {
                        items.add(ref.get().value());
                    } else {
                        ValsavelMod.LOGGER.warn("Unknown or removed item '{}' in saved golem memory; skipping entry.", id);
                    }
                }
                return items;
            }, items -> {
                List<Identifier> ids = new ArrayList<>();
                for (Item item : items) {
                    if (item == null || item == Items.AIR) continue;
                    Identifier id = BuiltInRegistries.ITEM.getKey(item);
                    if (id != null) {
                        ids.add(id);
                    }
                }
                return ids;
            });
    /**
     * The whole saved value is a flat list of per-golem records.
     */
    public static final Codec<CopperGolemMemorySavedData> CODEC = GolemMemoryRecord.CODEC.listOf()
            .xmap(CopperGolemMemorySavedData::new, CopperGolemMemorySavedData::toRecords);
    /**
     * The no-argument constructor supplies an empty store when nothing has been saved yet.
     */
    public static final SavedDataType<CopperGolemMemorySavedData> TYPE =
            new SavedDataType<CopperGolemMemorySavedData>(
                    ID,
                    CopperGolemMemorySavedData::new,
                    CODEC,
                    null
            );
    /**
     * Both map levels are concurrent, and positions are stored immutable. forget-style calls
     * remove a golem's map once it becomes empty.
     */
    private final Map<UUID, Map<BlockPos, CopperGolemChestMemory.MemoryEntry>> golemMemories = new ConcurrentHashMap<>();

    public CopperGolemMemorySavedData() {
    }

    /**
     * Records or entries with null parts are skipped, and golems left with no entries are not
     * added. A later duplicate position overwrites an earlier one, and a later record with the
     * same UUID replaces the earlier map.
     */
    public CopperGolemMemorySavedData(List<GolemMemoryRecord> records) {
        if (records != null) {
            for (GolemMemoryRecord record : records) {
                if (record == null || record.golemId() == null || record.entries() == null) continue;
                Map<BlockPos, CopperGolemChestMemory.MemoryEntry> map = new ConcurrentHashMap<>();
                for (StoredMemoryEntry entry : record.entries()) {
                    if (entry == null || entry.pos() == null || entry.items() == null) continue;
                    Set<Item> set = filterValidItems(entry.items());
                    map.put(entry.pos().immutable(), new CopperGolemChestMemory.MemoryEntry(set, entry.gameTime()));
                }
                if (!map.isEmpty()) {
                    golemMemories.put(record.golemId(), map);
                }
            }
        }
    }

    /**
     * Always returns a new HashSet, so the caller's collection is never kept.
     */
    private static Set<Item> filterValidItems(Collection<Item> items) {
        Set<Item> valid = new HashSet<>();
        if (items != null) {
            for (Item item : items) {
                if (item != null && item != Items.AIR) {
                    valid.add(item);
                }
            }
        }
        return valid;
    }

    public List<GolemMemoryRecord> toRecords() {
        List<GolemMemoryRecord> records = new ArrayList<>();
        // Both levels are copied before iterating, so concurrent writes cannot disturb the walk;
        // each item set becomes a list for the codec.
        Map<UUID, Map<BlockPos, CopperGolemChestMemory.MemoryEntry>> snapshot = new HashMap<>(golemMemories);
        for (Map.Entry<UUID, Map<BlockPos, CopperGolemChestMemory.MemoryEntry>> golemEntry : snapshot.entrySet()) {
            UUID uuid = golemEntry.getKey();
            List<StoredMemoryEntry> entries = new ArrayList<>();
            Map<BlockPos, CopperGolemChestMemory.MemoryEntry> innerSnapshot = new HashMap<>(golemEntry.getValue());
            for (Map.Entry<BlockPos, CopperGolemChestMemory.MemoryEntry> memEntry : innerSnapshot.entrySet()) {
                BlockPos pos = memEntry.getKey();
                CopperGolemChestMemory.MemoryEntry entry = memEntry.getValue();
                List<Item> validItems = new ArrayList<>(filterValidItems(entry.containedItems));
                entries.add(new StoredMemoryEntry(pos, validItems, entry.gameTime));
            }
            // Golems whose maps are empty are not written out.
            if (!entries.isEmpty()) {
                records.add(new GolemMemoryRecord(uuid, entries));
            }
        }
        return records;
    }

    /**
     * Returns the live map; changes made through it bypass setDirty.
     */
    public Map<UUID, Map<BlockPos, CopperGolemChestMemory.MemoryEntry>> getGolemMemories() {
        return this.golemMemories;
    }

    public void remember(UUID golemUuid, BlockPos pos, Set<Item> items, long gameTime) {
        if (golemUuid == null || pos == null) return;
        Set<Item> validItems = filterValidItems(items);
        BlockPos immutablePos = pos.immutable();
        // The one-element array lets the lambda report a change, because captured locals must be
        // effectively final.
        final boolean[] changed = new boolean[1];
        golemMemories.compute(golemUuid, (k, map) -> {
            if (map == null) {
                map = new ConcurrentHashMap<>();
            }
            CopperGolemChestMemory.MemoryEntry oldEntry = map.get(immutablePos);
            // The entry is rewritten only if it is new, has a different time, or has different
            // items; the same items at the same time leave the data clean.
            if (oldEntry == null || oldEntry.gameTime != gameTime || !oldEntry.containedItems.equals(validItems)) {
                map.put(immutablePos, new CopperGolemChestMemory.MemoryEntry(validItems, gameTime));
                changed[0] = true;
            }
            return map;
        });
        if (changed[0]) {
            this.setDirty();
        }
    }

    public void rememberAll(UUID golemUuid, Map<BlockPos, CopperGolemChestMemory.MemoryEntry> entries) {
        if (golemUuid == null || entries == null || entries.isEmpty()) return;
        final boolean[] changed = new boolean[1];
        golemMemories.compute(golemUuid, (k, map) -> {
            if (map == null) {
                map = new ConcurrentHashMap<>();
            }
            for (Map.Entry<BlockPos, CopperGolemChestMemory.MemoryEntry> entry : entries.entrySet()) {
                BlockPos pos = entry.getKey();
                CopperGolemChestMemory.MemoryEntry memEntry = entry.getValue();
                if (pos == null || memEntry == null) continue;
                BlockPos immutablePos = pos.immutable();
                Set<Item> validItems = filterValidItems(memEntry.containedItems);
                CopperGolemChestMemory.MemoryEntry oldEntry = map.get(immutablePos);
                if (oldEntry == null || oldEntry.gameTime != memEntry.gameTime || !oldEntry.containedItems.equals(validItems)) {
                    map.put(immutablePos, new CopperGolemChestMemory.MemoryEntry(validItems, memEntry.gameTime));
                    changed[0] = true;
                }
            }
            // If every supplied entry was skipped for a missing golem, returning null means no
            // empty map is created.
            return map.isEmpty() ? null : map;
        });
        if (changed[0]) {
            this.setDirty();
        }
    }

    public void forget(UUID golemUuid, BlockPos pos) {
        if (golemUuid == null || pos == null) return;
        final boolean[] changed = new boolean[1];
        golemMemories.computeIfPresent(golemUuid, (k, map) -> {
            // BlockPos equality compares coordinates, so a mutable position still finds the
            // immutable key.
            if (map.remove(pos) != null) {
                changed[0] = true;
            }
            // Returning null from computeIfPresent removes the golem's key entirely.
            return map.isEmpty() ? null : map;
        });
        if (changed[0]) {
            this.setDirty();
        }
    }

    public void forgetAll(UUID golemUuid, Collection<BlockPos> positions) {
        if (golemUuid == null || positions == null || positions.isEmpty()) return;
        final boolean[] changed = new boolean[1];
        golemMemories.computeIfPresent(golemUuid, (k, map) -> {
            for (BlockPos pos : positions) {
                if (pos != null && map.remove(pos) != null) {
                    changed[0] = true;
                }
            }
            return map.isEmpty() ? null : map;
        });
        if (changed[0]) {
            this.setDirty();
        }
    }

    public void forgetChestForGolems(BlockPos pos, Set<UUID> golemIds) {
        if (pos == null) return;
        final boolean[] changed = new boolean[1];
        // A null set means every golem; the key set is copied before iterating.
        if (golemIds == null) {
            for (UUID id : new HashSet<>(golemMemories.keySet())) {
                golemMemories.computeIfPresent(id, (k, map) -> {
                    if (map.remove(pos) != null) {
                        changed[0] = true;
                    }
                    return map.isEmpty() ? null : map;
                });
            }
        } else if (!golemIds.isEmpty()) {
            for (UUID id : golemIds) {
                golemMemories.computeIfPresent(id, (k, map) -> {
                    if (map.remove(pos) != null) {
                        changed[0] = true;
                    }
                    return map.isEmpty() ? null : map;
                });
            }
        } else {
            // An empty set affects nothing and skips the dirty check.
            return;
        }
        if (changed[0]) {
            this.setDirty();
        }
    }

    public void forgetChestForAllGolems(BlockPos pos) {
        forgetChestForGolems(pos, null);
    }

    public void clear(UUID golemUuid) {
        // setDirty is called only if the golem actually had memories.
        if (golemUuid != null && golemMemories.remove(golemUuid) != null) {
            this.setDirty();
        }
    }

    /**
     * Saved form of one remembered chest, with fields "pos", "items" and "time".
     */
    public record StoredMemoryEntry(BlockPos pos, List<Item> items, long gameTime) {
        public static final Codec<StoredMemoryEntry> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        BlockPos.CODEC.fieldOf("pos").forGetter(StoredMemoryEntry::pos),
                        RESILIENT_ITEM_LIST_CODEC.fieldOf("items").forGetter(StoredMemoryEntry::items),
                        Codec.LONG.fieldOf("time").forGetter(StoredMemoryEntry::gameTime)
                ).apply(instance, StoredMemoryEntry::new)
        );
    }

    /**
     * Saved form of one golem's memories, with fields "uuid" and "entries".
     */
    public record GolemMemoryRecord(UUID golemId, List<StoredMemoryEntry> entries) {
        public static final Codec<GolemMemoryRecord> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        UUIDUtil.CODEC.fieldOf("uuid").forGetter(GolemMemoryRecord::golemId),
                        StoredMemoryEntry.CODEC.listOf().fieldOf("entries").forGetter(GolemMemoryRecord::entries)
                ).apply(instance, GolemMemoryRecord::new)
        );
    }
}
