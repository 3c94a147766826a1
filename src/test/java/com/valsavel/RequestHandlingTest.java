/*
 * Checks the server side of an item request. The request must end a running scan, throttle each
 * player to one accepted request per 20 ticks, refuse unfit golems and item ids, and clamp the
 * quantity. request() reports acceptance as a newly installed retrieval goal; requestLater() waits
 * out the throttle so that only the condition under test can refuse.
 */
package com.valsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valsavel.ai.CopperGolemScanChestsGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.CopperGolemState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.WeatheringCopper;

class RequestHandlingTest extends GolemHostTest {
    /** A request after the throttle's window has passed. */
    private boolean requestLater(CopperGolem golem, String itemId) {
        server.tick(20);
        return request(golem, itemId, 1);
    }

    @Test
    void aRequestStopsTheGolemsScanAndGivesItARetrievalGoal() {
        BlockPos pos = chest(3, 64, 0, new ItemStack(Items.DIAMOND, 12));
        mark(pos);
        CopperGolem golem = golem(0.5, 64, 2.5);
        // Waiting for the lid to open means a scan is under way when the request arrives; clearing
        // then leaves only what the request caused.
        ticksUntil(lid(pos, true), 100);
        clearPrinted();

        assertTrue(request(golem, "minecraft:diamond", 5));

        // The lid-closing line shows that the request ended the scan.
        assertTrue(printed().contains(lid(pos, false)));
        assertEquals(CopperGolemState.IDLE, golem.getState());
        for (WrappedGoal wrapped : golem.getGoalSelector().getAvailableGoals()) {
            assertFalse(wrapped.isRunning() && wrapped.getGoal() instanceof CopperGolemScanChestsGoal);
        }
    }

    @Test
    void aPlayersNextRequestIsAcceptedTwentyTicksAfterTheLastAcceptedOne() {
        CopperGolem first = golem(2.5, 64, 0.5);
        CopperGolem second = golem(-1.5, 64, 0.5);
        assertTrue(request(first, "minecraft:diamond", 1));

        // Nineteen ticks after the accepted request the next one is refused; one tick more, 20 in
        // all, and it is accepted.
        server.tick(19);
        assertFalse(request(second, "minecraft:diamond", 1));
        server.tick(1);
        assertTrue(request(second, "minecraft:diamond", 1));
    }

    @Test
    void aRequestIsRefusedForAGolemThatIsBusyDeadOxidizedHoldingAnItemOrFarAway() {
        chest(12, 64, 0, new ItemStack(Items.DIAMOND, 12));
        CopperGolem busy = golem(-1.5, 64, 0.5);
        CopperGolem oxidized = golem(2.5, 64, 0.5);
        oxidized.setWeatherState(WeatheringCopper.WeatherState.OXIDIZED);
        CopperGolem holding = golem(2.5, 64, 0.5);
        holding.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE));
        // This golem stands nine blocks from the player; the other golems stand two blocks away.
        CopperGolem away = golem(9.5, 64, 0.5);
        CopperGolem dead = golem(2.5, 64, 0.5);
        dead.kill(new DamageSource("generic"));
        assertTrue(request(busy, "minecraft:diamond", 1));
        var running = retrieval(busy);

        assertFalse(requestLater(busy, "minecraft:diamond"));
        // The refused request leaves busy's running goal in place rather than replacing it.
        assertEquals(running, retrieval(busy));
        assertFalse(requestLater(oxidized, "minecraft:diamond"));
        assertFalse(requestLater(holding, "minecraft:diamond"));
        assertFalse(requestLater(away, "minecraft:diamond"));
        assertFalse(requestLater(dead, "minecraft:diamond"));
    }

    @Test
    void aRequestIsRefusedForAnIdThatIsNoItemAndForARestrictedItemOutsideCreative() {
        CopperGolem golem = golem(2.5, 64, 0.5);

        // Refused ids: an id with an upper-case letter and punctuation, an unknown id, air, and
        // bedrock outside creative mode.
        assertFalse(requestLater(golem, "minecraft:Diamond!"));
        assertFalse(requestLater(golem, "minecraft:no_such_item"));
        assertFalse(requestLater(golem, "minecraft:air"));
        assertFalse(requestLater(golem, "minecraft:bedrock"));
        player.setGameMode(GameType.CREATIVE);
        assertTrue(requestLater(golem, "minecraft:bedrock"));
    }

    @Test
    void theQuantityIsAtLeastOneAndAtMostNineStacksOfTheItem() {
        BlockPos pos = chest(3, 64, 0);
        // Ten full stacks (640 diamonds) and twelve swords exceed nine stacks of each, so the cap,
        // not the supply, decides what arrives.
        for (int slot = 0; slot < 10; slot++) container(pos).setItem(slot, new ItemStack(Items.DIAMOND, 64));
        for (int slot = 10; slot < 22; slot++) container(pos).setItem(slot, new ItemStack(Items.DIAMOND_SWORD));
        CopperGolem golem = golem(2.5, 64, 0.5);

        // A quantity of 0 is raised to 1.
        assertTrue(request(golem, "minecraft:diamond", 0));
        server.tick(300);
        assertEquals(1, count(Items.DIAMOND));
        // 10,000 is cut to nine stacks of 64, that is 576 diamonds.
        assertTrue(request(golem, "minecraft:diamond", 10_000));
        server.tick(300);
        assertEquals(1 + 576, count(Items.DIAMOND));
        // Swords stack only to 1, so nine stacks means nine swords.
        assertTrue(request(golem, "minecraft:diamond_sword", 50));
        server.tick(300);
        assertEquals(9, count(Items.DIAMOND_SWORD));
    }
}
