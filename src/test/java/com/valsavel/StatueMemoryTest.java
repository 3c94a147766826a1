package com.valsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class StatueMemoryTest extends GolemHostTest {
    @Test
    void aGolemBackFromItsStatueFetchesFromTheChestItRemembered() {
        BlockPos pos = chest(20, 64, 0, new ItemStack(Items.DIAMOND, 12));
        player.setPos(20.5, 64, 2.5);
        mark(pos);
        CopperGolem golem = golem(18.5, 64, 0.5);
        ticksUntil(lid(pos, false), 200);
        // Unmarked, and beyond the golem's search box: only the memory leads back to this chest.
        mark(pos);
        golem.setPos(2.5, 64, 0.5);
        BlockPos statue = golem.turnIntoStatue();

        // The stand-in keeps only the saved data, so the world's blocks are placed again.
        restart();
        chest(20, 64, 0, new ItemStack(Items.DIAMOND, 12));
        place(Blocks.COPPER_GOLEM_STATUE, statue.getX(), statue.getY(), statue.getZ());
        CopperGolem back = CopperGolem.comeBackFromStatue(level, statue);
        assertTrue(request(back, "minecraft:diamond", 5));
        server.tick(400);

        assertEquals(5, count(Items.DIAMOND));
        assertEquals(Blocks.AIR, level.getBlockState(statue).getBlock());
    }
}
