package com.valsavel.ai;

import com.valsavel.ValsavelMod;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.WeatheringCopper;

/**
 * Kalıcı chest hafıza sistemi.
 * 
 * Hafıza süreleri (oksidasyon aşamasına göre):
 * - Unaffected (oksitlenmemiş): ~7 Minecraft günü
 * - Exposed (hafif oksitlenmiş): ~4 Minecraft günü
 * - Weathered (orta oksitlenmiş): ~2.5 Minecraft günü
 * - Oxidized (tam oksitlenmiş): ~1.5 Minecraft günü
 * 
 * Bir Minecraft günü = 24000 tick
 */
public class CopperGolemChestMemory {
    
    // Lifetime süreleri - her golem instance'ı için
    public static final long TICKS_PER_MINECRAFT_DAY = 24000L;
    /**
     * The lifetimes are in game ticks at 24000 per day. 2.5 and 1.5 days are computed as doubles
     * and then truncated to long, which is exact here: 2.5 * 24000 = 60000 and 1.5 * 24000 =
     * 36000.
     */
    public static final long UNAFFECTED_LIFETIME_TICKS = 7 * TICKS_PER_MINECRAFT_DAY;  // 168000 tick
    public static final long EXPOSED_LIFETIME_TICKS = 4 * TICKS_PER_MINECRAFT_DAY;    // 96000 tick
    public static final long WEATHERED_LIFETIME_TICKS = (long)(2.5 * TICKS_PER_MINECRAFT_DAY);  // 60000 tick
    public static final long OXIDIZED_LIFETIME_TICKS = (long)(1.5 * TICKS_PER_MINECRAFT_DAY);   // 36000 tick

    /**
     * Oksidasyon aşamasına göre hafıza süresini döndürür.
     * Bu değer golem instance'ının kendi weatherState'ine göre hesaplanır.
     */
    public static long getLifetimeTicks(WeatheringCopper.WeatherState state) {
        // A null state gets the longest lifetime, the same as UNAFFECTED.
        if (state == null) return UNAFFECTED_LIFETIME_TICKS;
        // The switch expression has no default branch and must cover every weather state.
        return switch (state) {
            case UNAFFECTED -> UNAFFECTED_LIFETIME_TICKS;
            case EXPOSED -> EXPOSED_LIFETIME_TICKS;
            case WEATHERED -> WEATHERED_LIFETIME_TICKS;
            case OXIDIZED -> OXIDIZED_LIFETIME_TICKS;
        };
    }

    /**
     * Bir chest'e ait hafıza kaydı.
     * containedItems: chest'te BAKILAN anda bulunan item'lar
     * gameTime: son görme zamanı (tekrar bakıldığında yeni kayıtla yenilenir)
     */
    public static class MemoryEntry {
        public final Set<Item> containedItems;
        public final long gameTime;
        
        /**
         * The items are copied into a new set, so later changes to the caller's set do not reach
         * the entry. A null set gives an empty entry.
         */
        public MemoryEntry(Set<Item> items, long gameTime) {
            // Null ve AIR item'ları filtrele
            Set<Item> filtered = new HashSet<>();
            if (items != null) {
                for (Item item : items) {
                    if (item != null && item != Items.AIR) {
                        filtered.add(item);
                    }
                }
            }
            this.containedItems = filtered;
            this.gameTime = gameTime;
        }
        
        /**
         * Hafızanın süresi dolmuş mu kontrol eder.
         * Oksidasyon aşamasına göre değişen süre kullanılır.
         */
        public boolean isExpired(long currentGameTime, WeatheringCopper.WeatherState weatherState) {
            long lifetime = getLifetimeTicks(weatherState);
            // The comparison is strict. An entry seen at tick 1000 with the UNAFFECTED lifetime is
            // still valid at tick 169000, a difference of exactly 168000, and expires at 169001.
            return (currentGameTime - gameTime) > lifetime;
        }
        
        /**
         * Maksimum lifetime aşıldı mı kontrol eder (en uzun süre: Unaffected).
         * Weather değişse bile bu değer asla değişmez.
         */
        public boolean isMaxExpired(long currentGameTime) {
            // UNAFFECTED is the longest lifetime. An entry past it is therefore expired for every
            // weather state, so it can be deleted without knowing the golem's weather.
            return (currentGameTime - gameTime) > UNAFFECTED_LIFETIME_TICKS;
        }
    }
    
    /**
     * Golem başına chest hafızası
     * Key: Golem Entity UUID, Value: (ChestPos -> MemoryEntry)
     * 
     * NOT: Weather GOLEME AİTTİR, chest'e değil. Her golem kendi
     * instance state'indeki weatherState'i kullanır.
     */
    private static final Map<UUID, Map<BlockPos, MemoryEntry>> DEFAULT_GOLEM_MEMORIES = new ConcurrentHashMap<>();

    /**
     * Golem hafızalarını boyutlara göre ayırır (context-aware).
     * Key: Dimension (Level ResourceKey)
     * Value: Aynı boyuttaki golemlerin hafızaları
     */
    private static final Map<ResourceKey<Level>, Map<UUID, Map<BlockPos, MemoryEntry>>> LEVEL_GOLEM_MEMORIES = new ConcurrentHashMap<>();
    /**
     * Statue memories are keyed by statue position, and each maps chest position to entry, like a
     * golem's map.
     */
    private static final Map<BlockPos, Map<BlockPos, MemoryEntry>> DEFAULT_STATUE_MEMORIES = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Map<BlockPos, Map<BlockPos, MemoryEntry>>> LEVEL_STATUE_MEMORIES = new ConcurrentHashMap<>();
    
    // Helper metodu - Level varsa onun haritasını, yoksa default'u döndürür
    static Map<UUID, Map<BlockPos, MemoryEntry>> getMemoryMap(ServerLevel level) {
        // A null level or dimension falls back to the shared default maps. The level-less
        // overloads always use these, so their data never shows up in a dimension's maps, and the
        // reverse is also true.
        if (level == null || level.dimension() == null) return DEFAULT_GOLEM_MEMORIES;
        return LEVEL_GOLEM_MEMORIES.computeIfAbsent(level.dimension(), k -> new ConcurrentHashMap<>());
    }
    
    // Helper metodu - Level varsa onun heykel hafızasını, yoksa default'u döndürür
    static Map<BlockPos, Map<BlockPos, MemoryEntry>> getStatueMemoryMap(ServerLevel level) {
        if (level == null || level.dimension() == null) return DEFAULT_STATUE_MEMORIES;
        return LEVEL_STATUE_MEMORIES.computeIfAbsent(level.dimension(), k -> new ConcurrentHashMap<>());
    }

    // Ters indeks: ChestPos -> Golemlerin UUID seti (Performans optimizasyonu sağlar)
    private static final Map<BlockPos, Set<UUID>> DEFAULT_REVERSE_INDEX = new ConcurrentHashMap<>();
    /**
     * Each reverse index maps a chest position to the UUIDs, golem or statue, that remember it. It
     * is kept in step with the golem maps by every method that adds or removes entries.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Set<UUID>>> LEVEL_REVERSE_INDEX = new ConcurrentHashMap<>();

    public static Map<BlockPos, Set<UUID>> getReverseIndex(ServerLevel level) {
        if (level == null || level.dimension() == null) return DEFAULT_REVERSE_INDEX;
        return LEVEL_REVERSE_INDEX.computeIfAbsent(level.dimension(), k -> new ConcurrentHashMap<>());
    }
    
    /**
     * Heykel için özel bir UUID üretir (heykel pozisyonuna göre sabit).
     * Heykeller statik varlıklar olduğu için pozisyonlarına göre sabit bir ID kullanılmalı.
     * Deterministik: Aynı pozisyon her zaman aynı UUID'yi üretir.
     */
    public static UUID getStatueMemoryUuid(BlockPos statuePos) {
        // This is a name-based UUID built from the prefix and the packed position long, so the
        // same position always yields the same UUID. The same position in another dimension gives
        // the same UUID, but it lives in that dimension's separate maps.
        return UUID.nameUUIDFromBytes(("valsavel_statue:" + statuePos.asLong()).getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Chest'teki tüm item'ları Set olarak döndürür.
     * Aynı item farklı miktarlarda birden fazla slotta olabilir,
     * bu yüzden sadece item TİPLERİ saklanır.
     */
    private static Set<Item> extractContainerItems(Container container) {
        Set<Item> items = new HashSet<>();
        // A null or empty container gives an empty set. The chest is still remembered, but it
        // never matches an item search.
        if (container == null || container.isEmpty()) return items;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            // Only item types are kept. Counts, stack data and slot positions are dropped.
            if (!stack.isEmpty() && stack.getItem() != Items.AIR) {
                items.add(stack.getItem());
            }
        }
        return items;
    }
    
    /**
     * Bir chest'i hafızaya kaydeder veya GÜNCELLER.
     * Eğer aynı chest zaten varsa: game time güncellenir, item'lar yeniden taranır.
     */
    public static void remember(UUID golemUuid, BlockPos chestPos, Container container, long currentGameTime) {
        remember(null, golemUuid, chestPos, container, currentGameTime);
    }

    public static void remember(ServerLevel level, UUID golemUuid, BlockPos chestPos, Container container, long currentGameTime) {
        // Without a golem UUID or a chest position, nothing is recorded.
        if (golemUuid == null || chestPos == null) return;
        
        // The key is made immutable because a mutable BlockPos could change after insertion and
        // break map lookups.
        BlockPos immutablePos = chestPos.immutable();
        Set<Item> items = extractContainerItems(container);
        
        // Her zaman güncelle - game time her zaman yenilenir + item'lar yeniden taranır
        MemoryEntry newEntry = new MemoryEntry(items, currentGameTime);
        
        // Level'a özel map al
        Map<BlockPos, MemoryEntry> memory = getMemoryMap(level)
            .computeIfAbsent(golemUuid, k -> new ConcurrentHashMap<>());
        
        // Entry'yi güncelle (varsa üzerine yaz, yoksa ekle)
        memory.put(immutablePos, newEntry);
        
        // Ters indeksi güncelle
        getReverseIndex(level).computeIfAbsent(immutablePos, k -> ConcurrentHashMap.newKeySet()).add(golemUuid);
        
        // Kalıcı veriyi güncelle
        if (level != null && level.getDataStorage() != null) {
            // Persistence errors are only logged. The in-memory maps keep the update, so memory
            // and storage can differ until the next load.
            try {
                CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                data.remember(golemUuid, immutablePos, newEntry.containedItems, currentGameTime);
            } catch (Exception e) {
                ValsavelMod.LOGGER.error("Failed to persist golem memory to SavedData", e);
            }
        }
    }
    
    /**
     * Belirli bir item için en yakın hatırlanan chest'i bulur.
     * Sadece BU INSTANCE'IN oksidasyon seviyesine göre süresi dolmamış chest'ler dikkate alınır.
     * 
     * @param golemUuid Golem entity UUID
     * @param item Aranan item
     * @param golemPos Golem pozisyonu (mesafe hesaplamak için)
     * @param currentGameTime Mevcut oyun zamanı
     * @param weatherState Bu golem instance'ının oksidasyon seviyesi
     * @param maxDistanceSq En yakın aramada maksimum mesafe (bloklar karesi cinsinden)
     * @return En yakın uygun chest pozisyonu veya null
     */
    public static BlockPos findRememberedChest(UUID golemUuid, Item item, BlockPos golemPos, 
                                                long currentGameTime, WeatheringCopper.WeatherState weatherState, 
                                                double maxDistanceSq) {
        return findRememberedChest(null, golemUuid, item, golemPos, currentGameTime, weatherState, maxDistanceSq);
    }

    public static BlockPos findRememberedChest(ServerLevel level, UUID golemUuid, Item item, BlockPos golemPos, 
                                                long currentGameTime, WeatheringCopper.WeatherState weatherState, 
                                                double maxDistanceSq) {
        // Air or a null item never matches a chest.
        if (golemUuid == null || item == null || item == Items.AIR || golemPos == null) return null;
        
        Map<BlockPos, MemoryEntry> memory = getMemoryMap(level).get(golemUuid);
        if (memory == null || memory.isEmpty()) return null;
        
        // Süresi dolmuş hafıza kayıtlarını temizle
        pruneExpiredMemories(level, golemUuid, currentGameTime);
        if (memory.isEmpty()) return null;
        
        BlockPos bestChest = null;
        // Starting the best distance at the limit means only chests strictly closer than
        // maxDistanceSq are returned. Distances are squared, so 256 allows anything under 16
        // blocks. On equal distances the first one iterated wins, and ConcurrentHashMap gives no
        // fixed iteration order.
        double bestDistanceSq = maxDistanceSq;
        
        for (Map.Entry<BlockPos, MemoryEntry> entry : memory.entrySet()) {
            MemoryEntry mem = entry.getValue();
            
            // GEÇİCİ hafıza süre kontrolü: Bu golem instance'ının weather seviyesine göre
            // pruneExpiredMemories yalnızca maksimum süreyi temizler, bu yüzden burada tekrar kontrol et
            if (mem.isExpired(currentGameTime, weatherState)) {
                continue;
            }
            
            // Bu chest'te aradığımız item var mı kontrol et
            if (mem.containedItems.contains(item)) {
                BlockPos chestPos = entry.getKey();
                double distSq = golemPos.distSqr(chestPos);
                if (distSq < bestDistanceSq) {
                    bestDistanceSq = distSq;
                    bestChest = chestPos;
                }
            }
        }
        
        return bestChest;
    }

    /**
     * Eski metod - geriye dönük uyumluluk için UNAFFECTED oksidasyon seviyesini kullanır
     */
    public static BlockPos findRememberedChest(UUID golemUuid, Item item, BlockPos golemPos, 
                                                long currentGameTime, double maxDistanceSq) {
        // The legacy overload uses the longest lifetime and the level-less default maps.
        return findRememberedChest(null, golemUuid, item, golemPos, currentGameTime, WeatheringCopper.WeatherState.UNAFFECTED, maxDistanceSq);
    }
    
    /**
     * Belirli bir chest'in GEÇERLİ hafızası var mı kontrol eder (süresi dolmamış)
     */
    public static boolean hasValidMemory(UUID golemUuid, BlockPos chestPos, long currentGameTime, WeatheringCopper.WeatherState weatherState) {
        return hasValidMemory(null, golemUuid, chestPos, currentGameTime, weatherState);
    }

    public static boolean hasValidMemory(ServerLevel level, UUID golemUuid, BlockPos chestPos, long currentGameTime, WeatheringCopper.WeatherState weatherState) {
        if (golemUuid == null || chestPos == null) return false;
        
        Map<BlockPos, MemoryEntry> memory = getMemoryMap(level).get(golemUuid);
        if (memory == null) return false;
        
        // No pruning happens here. Lookup relies on BlockPos equality by coordinates, so a mutable
        // position works as a key.
        MemoryEntry entry = memory.get(chestPos);
        if (entry == null) return false;
        
        return !entry.isExpired(currentGameTime, weatherState);
    }

    /**
     * Verilen listedeki chest pozisyonlarından golemin zaten hafızasında 
     * geçerli kaydı olanları çıkarır ve yeni/bilinmeyen chest'leri döndürür.
     *
     * @param golemUuid          golem instance UUID'si
     * @param chestPositions     filtrelenecek chest pozisyonları
     * @param currentGameTime    mevcut oyun zamanı (süre kontrolü için)
     * @param weatherState       bu golem instance'ının oksidasyon seviyesi
     * @return geçerli hafızası OLMAYAN pozisyonlar (yeni keşifler)
     */
    public static List<BlockPos> getForgottenOrUnknownChests(UUID golemUuid, 
                                                              Collection<BlockPos> chestPositions,
                                                              long currentGameTime,
                                                              WeatheringCopper.WeatherState weatherState) {
        return getForgottenOrUnknownChests(null, golemUuid, chestPositions, currentGameTime, weatherState);
    }

    public static List<BlockPos> getForgottenOrUnknownChests(ServerLevel level, UUID golemUuid, 
                                                              Collection<BlockPos> chestPositions,
                                                              long currentGameTime,
                                                              WeatheringCopper.WeatherState weatherState) {
        if (chestPositions == null || chestPositions.isEmpty()) return Collections.emptyList();
        
        List<BlockPos> result = new ArrayList<>();
        // A null golem UUID is treated as having no memory, so every position is returned. Input
        // order and duplicates are kept.
        Map<BlockPos, MemoryEntry> memory = golemUuid != null ? getMemoryMap(level).get(golemUuid) : null;
        
        for (BlockPos pos : chestPositions) {
            if (memory == null) {
                result.add(pos); // Hafıza yok — hepsi "bilinmeyen"
                continue;
            }
            MemoryEntry entry = memory.get(pos);
            if (entry == null || entry.isExpired(currentGameTime, weatherState)) {
                result.add(pos); // Hafıza yok veya süresi dolmuş — keşfedilmeli
            }
        }
        
        return result;
    }
    
    /**
     * Golem'in herhangi bir chest hafızası var mı kontrol eder
     */
    public static boolean hasAnyMemory(UUID golemUuid) {
        return hasAnyMemory(null, golemUuid);
    }

    public static boolean hasAnyMemory(ServerLevel level, UUID golemUuid) {
        if (golemUuid == null) return false;
        Map<BlockPos, MemoryEntry> memory = getMemoryMap(level).get(golemUuid);
        return memory != null && !memory.isEmpty();
    }
    
    /**
     * Belirli bir golem instance'ının hafızasındaki TÜM chest pozisyonlarını döndürür.
     *
     * @param golemUuid Golem entity UUID
     * @return Hafızadaki tüm chest pozisyonları (değiştirilemez set)
     */
    public static Set<BlockPos> getAllRememberedPositions(UUID golemUuid) {
        return getAllRememberedPositions(null, golemUuid);
    }

    public static Set<BlockPos> getAllRememberedPositions(ServerLevel level, UUID golemUuid) {
        if (golemUuid == null) return Collections.emptySet();
        Map<BlockPos, MemoryEntry> memory = getMemoryMap(level).get(golemUuid);
        if (memory == null) return Collections.emptySet();
        // This returns a snapshot copy, so later memory changes do not show up in it.
        return Collections.unmodifiableSet(new HashSet<>(memory.keySet()));
    }
    
    /**
     * Süresi dolmuş hafıza kayıtlarını temizler.
     * Maksimum lifetime baz alınır (UNAFFECTED / en uzun süre); daha kısa süreler
     * weather bağımlı olduğu için MemoryEntry.isExpired() ile dinamik kontrol edilir.
     */
    public static void pruneExpiredMemories(ServerLevel level, UUID golemUuid, long currentGameTime) {
        if (golemUuid == null) return;
        
        Map<BlockPos, MemoryEntry> memory = getMemoryMap(level).get(golemUuid);
        if (memory == null || memory.isEmpty()) return;
        
        // The positions are collected first and removed afterwards. The same list is reused for
        // the batch SavedData call.
        List<BlockPos> expiredPositions = new ArrayList<>();
        
        for (Map.Entry<BlockPos, MemoryEntry> entry : memory.entrySet()) {
            if (entry.getValue().isMaxExpired(currentGameTime)) {
                expiredPositions.add(entry.getKey());
            }
        }
        
        if (!expiredPositions.isEmpty()) {
            Map<BlockPos, Set<UUID>> revIndex = getReverseIndex(level);
            for (BlockPos pos : expiredPositions) {
                memory.remove(pos);
                // Reverse index güncelle
                Set<UUID> set = revIndex.get(pos);
                if (set != null) {
                    set.remove(golemUuid);
                    // Empty sets are dropped so the index only lists positions that some UUID
                    // still tracks.
                    if (set.isEmpty()) {
                        revIndex.remove(pos);
                    }
                }
            }
            
            // Dropping the empty map makes hasAnyMemory report false for this golem.
            if (memory.isEmpty()) {
                getMemoryMap(level).remove(golemUuid);
            }
            
            // Kalıcı veriyi güncelle
            if (level != null && level.getDataStorage() != null) {
                try {
                    CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                    // Performans için collection üzerinde döngü kurmak yerine toplu çağrı yapıyoruz
                    data.forgetAll(golemUuid, expiredPositions);
                } catch (Exception e) {
                    ValsavelMod.LOGGER.error("Failed to batch forget expired memories from SavedData", e);
                }
            }
        }
    }
    
    /**
     * Level doğrudan belleğe alındı, artık persistent veriyi RAM'e (cache) yükle.
     */
    public static void loadFromLevel(ServerLevel level) {
        // Without a level or data storage, the in-memory maps are left as they are.
        if (level == null || level.getDataStorage() == null) return;
        
        try {
            Map<UUID, Map<BlockPos, MemoryEntry>> levelMap = getMemoryMap(level);
            // This clears this dimension's golem, statue and reverse-index maps before refilling
            // them. The statue map is not refilled, so after a load statue memories exist only
            // under their derived UUID in the golem map.
            levelMap.clear();
            getStatueMemoryMap(level).clear();
            Map<BlockPos, Set<UUID>> revIndex = getReverseIndex(level);
            revIndex.clear();
            
            CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
            
            // Tüm verileri çekirdek yapıya kopyala
            for (Map.Entry<UUID, Map<BlockPos, MemoryEntry>> entry : data.getGolemMemories().entrySet()) {
                UUID golemId = entry.getKey();
                Map<BlockPos, MemoryEntry> map = levelMap.computeIfAbsent(golemId, k -> new ConcurrentHashMap<>());
                
                map.putAll(entry.getValue());
                
                // Reverse index oluştur
                for (BlockPos pos : entry.getValue().keySet()) {
                    revIndex.computeIfAbsent(pos, k -> ConcurrentHashMap.newKeySet()).add(golemId);
                }
            }
        } catch (Exception e) {
            ValsavelMod.LOGGER.error("Failed to load golem memories from SavedData", e);
        }
    }
    
    /**
     * Bir chest'i hafızadan siler
     */
    public static void forget(UUID golemUuid, BlockPos chestPos) {
        forget(null, golemUuid, chestPos);
    }

    public static void forget(ServerLevel level, UUID golemUuid, BlockPos chestPos) {
        if (golemUuid == null || chestPos == null) return;

        // Memory map'inden korumasız sil (statue dahil)
        Map<UUID, Map<BlockPos, MemoryEntry>> levelMap = getMemoryMap(level);
        Map<BlockPos, MemoryEntry> memory = levelMap.get(golemUuid);
        if (memory != null) {
            // Removal matches by coordinates, so a non-immutable position works here too.
            memory.remove(chestPos);
            if (memory.isEmpty()) {
                levelMap.remove(golemUuid);
            }
        }

        // Ters indeksten sil
        Set<UUID> set = getReverseIndex(level).get(chestPos);
        if (set != null) {
            set.remove(golemUuid);
            if (set.isEmpty()) {
                getReverseIndex(level).remove(chestPos);
            }
        }

        // Kalıcı veriyi güncelle
        if (level != null && level.getDataStorage() != null) {
            try {
                CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                data.forget(golemUuid, chestPos);
            } catch (Exception e) {
                ValsavelMod.LOGGER.error("Failed to forget golem memory from SavedData", e);
            }
        }
    }
    
    /**
     * Belirli bir pozisyondaki chest'in tüm golem hafızalarından silinmesini sağlar.
     * <p>
     * Ters indeks üzerinden O(1) lookup yaparak sadece bu pozisyonu takip eden
     * golemlerden kayıt siler — tüm golem map'lerini taramaz.
     * Heykel hafızalarından da bu pozisyon silinir.
     *
     * @param brokenChestPos bozulan/erişilemeyen chest'in pozisyonu
     */
    public static void forgetChestForAllGolems(BlockPos brokenChestPos) {
        forgetChestForAllGolems(null, brokenChestPos);
    }

    public static void forgetChestForAllGolems(ServerLevel level, BlockPos brokenChestPos) {
        if (brokenChestPos == null) return;
        BlockPos pos = brokenChestPos.immutable();

        // Ters indeksten golem listesini al ve indeksi sil — O(1)
        Set<UUID> golemUuids = getReverseIndex(level).remove(pos);
        if (golemUuids == null || golemUuids.isEmpty()) return;

        // Her golem'in hafızasından sil
        Map<UUID, Map<BlockPos, MemoryEntry>> levelMap = getMemoryMap(level);
        for (UUID golemUuid : golemUuids) {
            Map<BlockPos, MemoryEntry> memory = levelMap.get(golemUuid);
            if (memory != null) {
                memory.remove(pos);
                if (memory.isEmpty()) {
                    levelMap.remove(golemUuid);
                }
            }
        }
        
        // Heykel hafızalarından da sil
        Map<BlockPos, Map<BlockPos, MemoryEntry>> statueMap = getStatueMemoryMap(level);
        if (!statueMap.isEmpty()) {
            // Statue maps that become empty after removal are dropped entirely.
            statueMap.entrySet().removeIf(entry -> {
                Map<BlockPos, MemoryEntry> memory = entry.getValue();
                if (memory != null) {
                    memory.remove(pos);
                    return memory.isEmpty();
                }
                return false;
            });
        }
        
        // Kalıcı veriyi güncelle
        if (level != null && level.getDataStorage() != null) {
            try {
                CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                // The UUID set comes from the reverse index, so it also holds the derived statue
                // UUIDs that track this position.
                data.forgetChestForGolems(pos, golemUuids);
            } catch (Exception e) {
                ValsavelMod.LOGGER.error("Failed to forget broken chest across all golems in SavedData", e);
            }
        }
    }
    
    // ==================== HEYKEL HAFIZA TRANSFERİ ====================
    
    /**
     * Golem bir heykele dönüştüğünde hafızasını heykel pozisyonuna BAĞLAR.
     * <p>
     * Heykel hafızası eski golemin chest bilgilerinin kopyasıdır;
     * diriltmede restoreMemoryFromStatue ile yeni golem'e aktarılır.
     * <p>
     * Bu metod final statue pozisyonunda çağrılmalıdır.
     *
     * @param oldGolemUuid Heykele dönen eski golem'in UUID'si
     * @param statuePos    Heykelin pozisyonu
     */
    public static void preserveMemoryForStatue(UUID oldGolemUuid, BlockPos statuePos) {
        preserveMemoryForStatue(null, oldGolemUuid, statuePos);
    }

    public static void preserveMemoryForStatue(ServerLevel level, UUID oldGolemUuid, BlockPos statuePos) {
        if (oldGolemUuid == null || statuePos == null) return;
        
        BlockPos immutableStatuePos = statuePos.immutable();
        UUID statueUuid = getStatueMemoryUuid(immutableStatuePos);
        
        Map<UUID, Map<BlockPos, MemoryEntry>> levelMap = getMemoryMap(level);
        // The old golem's map is removed whether or not it has entries. With nothing to move, only
        // its stored record is cleared.
        Map<BlockPos, MemoryEntry> existing = levelMap.remove(oldGolemUuid);
        if (existing != null && !existing.isEmpty()) {
            // Bind under BOTH the position key (for merge target lookups) and the
            // derived UUID key (so the in-memory map survives a save/load round-trip).
            Map<BlockPos, MemoryEntry> copy = new ConcurrentHashMap<>(existing);
            getStatueMemoryMap(level).put(immutableStatuePos, copy);
            levelMap.put(statueUuid, new ConcurrentHashMap<>(existing));
            
            // Ters indeksi transfer et
            Map<BlockPos, Set<UUID>> revIndex = getReverseIndex(level);
            // The reverse index is moved from the old golem to the statue UUID, so breaking a
            // chest still reaches the statue's copy.
            for (BlockPos p : existing.keySet()) {
                Set<UUID> set = revIndex.get(p);
                if (set != null) set.remove(oldGolemUuid);
                revIndex.computeIfAbsent(p, k -> ConcurrentHashMap.newKeySet()).add(statueUuid);
            }
            
            // Kalıcı veriyi güncelle
            if (level != null && level.getDataStorage() != null) {
                try {
                    CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                    data.clear(oldGolemUuid);
                    // Storage keeps only the UUID-keyed form. That is why restore, remove and
                    // hasStatueMemory also check the UUID key.
                    data.rememberAll(statueUuid, existing);
                } catch (Exception e) {
                    ValsavelMod.LOGGER.error("Failed to persist statue memory to SavedData", e);
                }
            }
        } else if (level != null && level.getDataStorage() != null) {
            // Hafıza yok, ancak disk üzerinde golemin eski/kalıntı kaydı kalmış olabilir. Temizle.
            try {
                CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                data.clear(oldGolemUuid);
            } catch (Exception e) {
                ValsavelMod.LOGGER.error("Failed to clear old golem memory from SavedData", e);
            }
        }
    }
    
    /**
     * Heykel hafızasını yeni diriltilen golem'e transfer eder.
     * Yeni golem'in mevcut hafızası varsa heykel hafızasıyla birleştirilir.
     *
     * @param statuePos   Heykelin pozisyonu
     * @param newGolemUuid Dirilen yeni golem'in UUID'si
     * @return Transfer yapıldıysa true
     */
    public static boolean restoreMemoryFromStatue(BlockPos statuePos, UUID newGolemUuid) {
        return restoreMemoryFromStatue(null, statuePos, newGolemUuid);
    }

    public static boolean restoreMemoryFromStatue(ServerLevel level, BlockPos statuePos, UUID newGolemUuid) {
        if (statuePos == null || newGolemUuid == null) return false;
        BlockPos immutableStatuePos = statuePos.immutable();
        UUID statueUuid = getStatueMemoryUuid(immutableStatuePos);
        
        Map<UUID, Map<BlockPos, MemoryEntry>> levelMap = getMemoryMap(level);
        // Preserve stores under the position key; remove symmetrically from both keys
        // (and fall back to a UUID-key lookup in case the map was loaded from disk).
        Map<BlockPos, MemoryEntry> stored = getStatueMemoryMap(level).remove(immutableStatuePos);
        Map<BlockPos, MemoryEntry> fromUuidMap = levelMap.remove(statueUuid);
        if (stored == null || stored.isEmpty()) stored = fromUuidMap;
        
        if (stored == null || stored.isEmpty()) return false;
        
        // Mevcut memory varsa birleştir, yoksa direkt koy
        Map<BlockPos, MemoryEntry> target = levelMap.computeIfAbsent(newGolemUuid, k -> new ConcurrentHashMap<>());
        // For a chest that both maps remember, the statue's entry overwrites the new golem's
        // entry, whichever of the two is newer.
        target.putAll(stored);
        
        // Ters indeksi transfer et
        Map<BlockPos, Set<UUID>> revIndex = getReverseIndex(level);
        for (BlockPos p : stored.keySet()) {
            Set<UUID> set = revIndex.get(p);
            if (set != null) set.remove(statueUuid);
            revIndex.computeIfAbsent(p, k -> ConcurrentHashMap.newKeySet()).add(newGolemUuid);
        }
        
        // Kalıcı veriyi güncelle
        if (level != null && level.getDataStorage() != null) {
            try {
                CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                data.clear(statueUuid);
                data.rememberAll(newGolemUuid, stored);
            } catch (Exception e) {
                ValsavelMod.LOGGER.error("Failed to restore statue memory in SavedData", e);
            }
        }
        
        return true;
    }
    
    /**
     * Heykel hafızasını temizler.
     *
     * @param statuePos Temizlenecek heykel pozisyonu
     */
    public static void removeStatueMemory(BlockPos statuePos) {
        removeStatueMemory(null, statuePos);
    }

    public static void removeStatueMemory(ServerLevel level, BlockPos statuePos) {
        if (statuePos == null) return;

        BlockPos immutableStatuePos = statuePos.immutable();
        UUID statueUuid = getStatueMemoryUuid(immutableStatuePos);

        Map<BlockPos, MemoryEntry> removedStatueMem = getStatueMemoryMap(level).remove(immutableStatuePos);
        Map<BlockPos, MemoryEntry> removedFromLevelMap = getMemoryMap(level).remove(statueUuid);
        // The position-keyed map wins only when it is non-empty. Otherwise the UUID-keyed removal
        // is used, and it may be null.
        Map<BlockPos, MemoryEntry> memoriesToClean = (removedStatueMem != null && !removedStatueMem.isEmpty()) ? removedStatueMem : removedFromLevelMap;

        // Fallback: if in-memory map is empty (e.g. loaded from disk), get from DataStorage
        if (memoriesToClean == null && level != null && level.getDataStorage() != null) {
            try {
                CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                memoriesToClean = data.getGolemMemories().get(statueUuid);
            } catch (Exception ignored) {
                // Ignore
            }
        }

        if (memoriesToClean != null) {
            // Reverse index'ten de temizle
            Map<BlockPos, Set<UUID>> revIndex = getReverseIndex(level);
            for (BlockPos p : memoriesToClean.keySet()) {
                Set<UUID> set = revIndex.get(p);
                if (set != null) {
                    set.remove(statueUuid);
                    if (set.isEmpty()) revIndex.remove(p);
                }
            }
        }
        
        // Kalıcı veriyi güncelle
        if (level != null && level.getDataStorage() != null) {
            try {
                CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                data.clear(statueUuid);
            } catch (Exception e) {
                ValsavelMod.LOGGER.error("Failed to remove statue memory from SavedData", e);
            }
        }
    }
    
    /**
     * Heykelin hafızası bağlı mı kontrol eder.
     */
    public static boolean hasStatueMemory(BlockPos statuePos) {
        return hasStatueMemory(null, statuePos);
    }

    public static boolean hasStatueMemory(ServerLevel level, BlockPos statuePos) {
        // The position key is checked first. The UUID key covers memories that exist only after a
        // load.
        if (statuePos == null) return false;
        BlockPos immutableStatuePos = statuePos.immutable();
        Map<BlockPos, MemoryEntry> stored = getStatueMemoryMap(level).get(immutableStatuePos);
        if (stored != null && !stored.isEmpty()) return true;
        // Fall back to the UUID-derived key in case the map was loaded from disk.
        Map<BlockPos, MemoryEntry> byUuid = getMemoryMap(level).get(getStatueMemoryUuid(immutableStatuePos));
        return byUuid != null && !byUuid.isEmpty();
    }
    
    // ==================== TEMİZLİK ====================
    
    public static void clear(UUID golemUuid) {
        clear(null, golemUuid);
    }

    public static void clear(ServerLevel level, UUID golemUuid) {
        if (golemUuid == null) return;
        
        // The reverse index is cleaned only for positions held in memory. Storage is cleared
        // either way.
        Map<BlockPos, MemoryEntry> mem = getMemoryMap(level).remove(golemUuid);
        if (mem != null) {
            // Ters indeksten de temizle
            Map<BlockPos, Set<UUID>> revIndex = getReverseIndex(level);
            for (BlockPos p : mem.keySet()) {
                Set<UUID> set = revIndex.get(p);
                if (set != null) {
                    set.remove(golemUuid);
                    if (set.isEmpty()) {
                        revIndex.remove(p);
                    }
                }
            }
        }

        // Kalıcı veriyi güncelle
        if (level != null && level.getDataStorage() != null) {
            try {
                CopperGolemMemorySavedData data = level.getDataStorage().computeIfAbsent(CopperGolemMemorySavedData.TYPE);
                data.clear(golemUuid);
            } catch (Exception e) {
                ValsavelMod.LOGGER.error("Failed to clear golem memory from SavedData", e);
            }
        }
    }
    
    /**
     * Tüm hafızaları temizler. Sadece default map'teki verileri değil,
     * boyut bazlı verileri ve heykel hafızalarını da temizler.
     */
    public static void clearAll() {
        // This resets only the in-memory maps. SavedData is not touched, and loadFromLevel
        // rebuilds from it.
        DEFAULT_GOLEM_MEMORIES.clear();
        LEVEL_GOLEM_MEMORIES.clear();
        DEFAULT_STATUE_MEMORIES.clear();
        LEVEL_STATUE_MEMORIES.clear();
        DEFAULT_REVERSE_INDEX.clear();
        LEVEL_REVERSE_INDEX.clear();
    }
}
