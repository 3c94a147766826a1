/*
 * Checks how breaking blocks clears stored golem data. A broken double-chest half must wipe every
 * golem's memory of both halves, while the half left standing stays marked and is rescanned. A
 * broken statue must drop the memory kept for it. Both results are checked again after a restart
 * that reloads saved data.
 */
package com.valsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.valsavel.ai.CopperGolemChestMemory;
import com.valsavel.ai.DesignatedChestManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;

class BlockBreakingTest extends HostTest {
    @Test
    void breakingOneHalfOfADoubleChestDropsEveryGolemsMemoryOfBothHalvesAndTheHalfLeftStandingStaysDesignated() {
        BlockPos left = new BlockPos(3, 64, 0);
        BlockPos right = new BlockPos(4, 64, 0);
        doubleChest(left, right);
        container(left).setItem(0, new ItemStack(Items.COBBLESTONE, 8));
        container(right).setItem(0, new ItemStack(Items.DIAMOND, 4));
        // Marking one half marks both halves, so the golem's scan remembers both positions.
        mark(left);
        CopperGolem golem = golem(1.5, 64, 1.5);
        UUID scanner = golem.getUUID();
        server.tick(100);
        // A second UUID with no entity behind it shows that the break clears every golem's memory,
        // not just that of the golem that scanned.
        UUID other = UUID.randomUUID();
        CopperGolemChestMemory.remember(level, other, right, container(right), level.getGameTime());
        assertEquals(Set.of(left, right), remembered(golem));

        // The left half goes, so the right reverts to a single chest that keeps its own
        // designation.
        player.breakBlock(left);
        assertFalse(CopperGolemChestMemory.hasAnyMemory(level, scanner));
        assertFalse(CopperGolemChestMemory.hasAnyMemory(level, other));
        assertFalse(DesignatedChestManager.isDesignated(level, left));
        assertTrue(DesignatedChestManager.isDesignated(level, right));
        assertEquals(ChestType.SINGLE, level.getBlockState(right).getValue(ChestBlock.TYPE));

        // These ticks let the golem rescan the still-marked right chest. Its memory comes back
        // with only the diamonds, since the cobblestone was in the broken half.
        server.tick(200);
        assertEquals(Set.of(right), remembered(golem));
        assertEquals(right, rememberedChest(golem, Items.DIAMOND));
        assertNull(rememberedChest(golem, Items.COBBLESTONE));

        // Reloading shows that the left position's removal was written to saved data.
        restart();
        assertEquals(Set.of(right), DesignatedChestManager.getDesignatedChests(level));
    }

    @Test
    void breakingAGolemStatueDropsTheMemoryKeptForIt() {
        BlockPos pos = chest(3, 64, 0, new ItemStack(Items.DIAMOND, 4));
        CopperGolem golem = golem(1.5, 64, 1.5);
        CopperGolemChestMemory.remember(level, golem.getUUID(), pos, container(pos), 0);
        BlockPos statue = golem.turnIntoStatue();
        assertTrue(CopperGolemChestMemory.hasStatueMemory(level, statue));

        player.breakBlock(statue);
        assertFalse(CopperGolemChestMemory.hasStatueMemory(level, statue));
        restart();
        assertFalse(CopperGolemChestMemory.hasStatueMemory(level, statue));
    }
}
