/*
 * Checks how designations and golem chest memories are saved and reloaded per level, and how
 * memory expiry depends on the golem's weather state. Also checks that a level without data
 * storage still keeps both in memory. restart() writes saved data and reads it back on the same
 * world folder.
 */
package com.valsavel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.valsavel.HostTest;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;
import net.minecraft.world.level.storage.DimensionDataStorage;

class ChestMemoryPersistenceTest extends HostTest {
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    private BlockPos findDiamonds(ServerLevel in, UUID golem) {
        // 1600 is the reach that rememberedChest in HostTest passes, 40 blocks squared. UNAFFECTED
        // has the longest lifetime, so these lookups do not expire during a test.
        return CopperGolemChestMemory.findRememberedChest(in, golem, Items.DIAMOND, ORIGIN,
                in.getGameTime(), WeatherState.UNAFFECTED, 1600);
    }

    @Test
    void designationsAndMemoriesAreSavedAndBackAfterARestart() throws IOException {
        BlockPos pos = chest(3, 64, 0, new ItemStack(Items.DIAMOND, 4));
        mark(pos);
        UUID golem = golem(1.5, 64, 1.5).getUUID();
        // 100 ticks give the golem time to scan the marked chest and remember its diamonds.
        server.tick(100);

        restart();
        Path data = world.resolve("overworld/data/valsavel");
        // Designations are saved as an array of [x, y, z] arrays, so one chest at 3, 64, 0 reads
        // back as [[3,64,0]].
        assertEquals("[[3,64,0]]", JsonParser.parseString(Files.readString(data.resolve("designated_chests.json"))).toString());
        String memories = Files.readString(data.resolve("golem_chest_memories.json"));
        assertTrue(memories.contains(golem.toString()) && memories.contains("minecraft:diamond"), memories);
        assertTrue(DesignatedChestManager.isDesignated(level, pos));
        assertEquals(pos, findDiamonds(level, golem));
    }

    @Test
    void anItemIdNoLongerRegisteredIsSkippedWithAWarningAndTheRestLoads() throws IOException {
        BlockPos pos = chest(3, 64, 0, new ItemStack(Items.DIAMOND, 4));
        UUID golem = UUID.randomUUID();
        CopperGolemChestMemory.remember(level, golem, pos, container(pos), 7);
        restart();
        Path file = world.resolve("overworld/data/valsavel/golem_chest_memories.json");
        JsonArray records = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
        // Appends an unregistered id after the diamond id in the first record's first entry.
        records.get(0).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject()
                .getAsJsonArray("items").add("minecraft:removed_item");
        Files.writeString(file, records.toString());

        // System.err is captured to read the load warning, and restored in finally so that a
        // failing restart does not leave it redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream warnings = new ByteArrayOutputStream();
        System.setErr(new PrintStream(warnings, true, StandardCharsets.UTF_8));
        try {
            restart();
        } finally {
            System.setErr(err);
        }
        assertTrue(warnings.toString(StandardCharsets.UTF_8).contains("minecraft:removed_item"));
        Map<BlockPos, CopperGolemChestMemory.MemoryEntry> memory = level.getDataStorage()
                .computeIfAbsent(CopperGolemMemorySavedData.TYPE).getGolemMemories().get(golem);
        // Only the unknown id is dropped: the entry still holds the diamond and its game time of
        // 7.
        assertEquals(Set.of(Items.DIAMOND), memory.get(pos).containedItems);
        assertEquals(7, memory.get(pos).gameTime);
        assertEquals(pos, findDiamonds(level, golem));
    }

    @Test
    void aGolemWalksAgainToAChestWhoseMemoryHasExpired() {
        BlockPos pos = chest(3, 64, 0, new ItemStack(Items.DIAMOND, 4));
        mark(pos);
        CopperGolem golem = golem(1.5, 64, 1.5);
        golem.setWeatherState(WeatherState.WEATHERED);
        server.tick(100);
        assertEquals(pos, findDiamonds(level, golem.getUUID()));

        // 2.5 days after the scan (which ended before tick 100) the memory still holds.
        clearPrinted();
        // The WEATHERED lifetime is 60,000 ticks, so by this point the scan made before tick 100
        // is still within it and no lid event is printed.
        server.tick(60_000 - 100);
        assertFalse(printed().contains("[block event]"));
        // These ticks pass the lifetime, so the golem opens the marked chest again.
        server.tick(200);
        assertTrue(printed().contains("[block event] minecraft:chest at " + pos + ": 1 1"));
    }

    @Test
    void aMemoryExpiresOnlyAfterTheLifetimeOfTheGolemsWeatherState() {
        Map<WeatherState, Long> lifetimes = Map.of(WeatherState.UNAFFECTED, 168_000L,
                WeatherState.EXPOSED, 96_000L, WeatherState.WEATHERED, 60_000L, WeatherState.OXIDIZED, 36_000L);
        CopperGolemChestMemory.MemoryEntry entry = new CopperGolemChestMemory.MemoryEntry(Set.of(Items.DIAMOND), 1000);
        lifetimes.forEach((state, lifetime) -> {
            // From a stored tick of 1000, an UNAFFECTED entry holds at 169,000 and has expired at
            // 169,001; the other states follow the same rule.
            assertFalse(entry.isExpired(1000 + lifetime, state), state.name());
            assertTrue(entry.isExpired(1000 + lifetime + 1, state), state.name());
        });
    }

    @Test
    void aLevelWithoutStorageKeepsDesignationsAndMemoriesInMemory() {
        // This level returns null from getDataStorage, which is the case in which designations and
        // memories are kept in memory only.
        ServerLevel noStorage = new ServerLevel(server, new ResourceKey<>(Identifier.withDefaultNamespace("the_nether")), world) {
            @Override
            public DimensionDataStorage getDataStorage() {
                return null;
            }
        };
        BlockPos pos = chest(3, 64, 0, new ItemStack(Items.DIAMOND, 4));
        UUID golem = UUID.randomUUID();

        DesignatedChestManager.addChest(noStorage, pos);
        CopperGolemChestMemory.remember(noStorage, golem, pos, container(pos), 0);
        assertEquals(List.of(pos), DesignatedChestManager.getDesignatedChestsNearby(noStorage, ORIGIN, 100));
        assertEquals(pos, findDiamonds(noStorage, golem));
        // The ordinary level sees neither entry, so data kept in memory stays tied to the level
        // object it was written for.
        assertFalse(DesignatedChestManager.isDesignated(level, pos));
        assertNull(findDiamonds(level, golem));

        DesignatedChestManager.removeChest(noStorage, pos);
        assertTrue(DesignatedChestManager.getDesignatedChestsNearby(noStorage, ORIGIN, 100).isEmpty());
    }
}
