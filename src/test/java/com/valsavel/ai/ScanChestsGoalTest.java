/*
 * Checks the passive chest scan: an idle golem near marked chests is expected to open each in
 * turn, nearest first, and remember its contents, read back through remembered and
 * rememberedChest. Lid lines and the golem's state track progress. The cases cover range, double
 * chests, golems that must not scan and a memory entry that expires.
 */
package com.valsavel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import com.valsavel.GolemHostTest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.CopperGolemState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.WeatheringCopper;

class ScanChestsGoalTest extends GolemHostTest {
    @Test
    void anIdleGolemInspectsEachMarkedChestInRangeNearestFirstAndRemembersWhatItHolds() {
        BlockPos near = chest(3, 64, 0, new ItemStack(Items.DIAMOND, 12));
        BlockPos far = chest(-6, 64, 0, new ItemStack(Items.COBBLESTONE, 64));
        BlockPos outOfRange = chest(40, 64, 0, new ItemStack(Items.DIAMOND, 1));
        mark(near);
        mark(far);
        // The player stands by the chest at x 40 when it is marked. With the golem near the
        // origin, that chest is expected to stay out of memory, since the remembered set holds
        // only near and far.
        player.setPos(40.5, 64, 0.5);
        mark(outOfRange);
        CopperGolem golem = golem(0.5, 64, 2.5);

        ticksUntil(lid(near, true), 100);
        assertEquals(CopperGolemState.GETTING_ITEM, golem.getState());
        int inspection = ticksUntil(lid(near, false), 100);
        // The lid stays open for between 30 and 60 ticks, with the golem in GETTING_ITEM during
        // that time and IDLE after it.
        assertTrue(inspection >= 30 && inspection <= 60, "inspected for " + inspection + " ticks");
        assertEquals(CopperGolemState.IDLE, golem.getState());
        ticksUntil(lid(far, false), 200);

        assertEquals(Set.of(near, far), remembered(golem));
        assertEquals(near, rememberedChest(golem, Items.DIAMOND));
        assertEquals(far, rememberedChest(golem, Items.COBBLESTONE));
        clearPrinted();
        server.tick(400);
        // No block event in 400 more ticks means neither remembered chest is opened again.
        assertFalse(printed().contains("[block event]"), "a remembered chest is not inspected again");
    }

    @Test
    void aDoubleChestIsInspectedOnceForBothHalves() {
        BlockPos left = new BlockPos(3, 64, 0);
        BlockPos right = new BlockPos(4, 64, 0);
        doubleChest(left, right);
        container(right).setItem(0, new ItemStack(Items.DIAMOND, 3));
        mark(left);
        CopperGolem golem = golem(0.5, 64, 2.5);

        server.tick(400);

        // Only the left half is marked and only the right holds items, yet each lid is expected to
        // open once and both positions to be remembered.
        assertEquals(1, times(lid(left, true)));
        assertEquals(1, times(lid(right, true)));
        assertEquals(Set.of(left, right), remembered(golem));
    }

    @Test
    void anOxidizedGolemOrOneHoldingAnItemDoesNotScan() {
        mark(chest(3, 64, 0, new ItemStack(Items.DIAMOND, 12)));
        CopperGolem oxidized = golem(0.5, 64, 2.5);
        oxidized.setWeatherState(WeatheringCopper.WeatherState.OXIDIZED);
        CopperGolem holding = golem(0.5, 64, -1.5);
        holding.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE));

        server.tick(300);

        // Neither golem may open a chest, so no block event is printed at all.
        assertFalse(printed().contains("[block event]"));
        assertTrue(remembered(oxidized).isEmpty());
        assertTrue(remembered(holding).isEmpty());
    }

    @Test
    void aForgottenChestIsInspectedAgain() {
        BlockPos pos = chest(3, 64, 0, new ItemStack(Items.DIAMOND, 12));
        mark(pos);
        CopperGolem golem = golem(0.5, 64, 2.5);
        golem.setWeatherState(WeatheringCopper.WeatherState.WEATHERED);
        ticksUntil(lid(pos, false), 200);
        container(pos).setItem(1, new ItemStack(Items.RED_WOOL, 5));

        // Waiting the full weathered lifetime lets the entry lapse, and the second inspection
        // should pick up the red wool added in between.
        server.tick((int) CopperGolemChestMemory.WEATHERED_LIFETIME_TICKS);
        ticksUntil(lid(pos, false), 200);

        assertEquals(pos, rememberedChest(golem, Items.RED_WOOL));
    }
}
