package com.valsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

class BlockBreakingTest extends HostTest {
    @Test
    void breakingOneHalfOfADoubleChestDropsTheDesignationsAndEveryGolemsMemoryOfBothHalves() {
        BlockPos left = new BlockPos(3, 64, 0);
        BlockPos right = new BlockPos(4, 64, 0);
        doubleChest(left, right);
        container(right).setItem(0, new ItemStack(Items.DIAMOND, 4));
        mark(left);
        UUID scanner = golem(1.5, 64, 1.5).getUUID();
        server.tick(100);
        UUID other = UUID.randomUUID();
        CopperGolemChestMemory.remember(level, other, right, container(right), level.getGameTime());
        assertEquals(Set.of(left, right), CopperGolemChestMemory.getAllRememberedPositions(level, scanner));

        player.breakBlock(left);
        assertFalse(DesignatedChestManager.isDesignated(level, left));
        assertFalse(DesignatedChestManager.isDesignated(level, right));
        assertTrue(CopperGolemChestMemory.getAllRememberedPositions(level, scanner).isEmpty());
        assertTrue(CopperGolemChestMemory.getAllRememberedPositions(level, other).isEmpty());

        restart();
        assertTrue(DesignatedChestManager.getDesignatedChests(level).isEmpty());
        assertFalse(CopperGolemChestMemory.hasAnyMemory(level, scanner));
        assertFalse(CopperGolemChestMemory.hasAnyMemory(level, other));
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
