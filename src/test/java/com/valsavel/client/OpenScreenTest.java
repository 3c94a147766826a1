/*
 * Checks the right-click that opens the request screen. A click on a golem should return SUCCESS
 * and show CopperGolemRequestScreen, while clicks that must not open it return PASS with no
 * screen. Typing an item and pressing Enter should give only the clicked golem a
 * CopperGolemRetrieveItemGoal.
 */
package com.valsavel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valsavel.HostTest;
import com.valsavel.ai.CopperGolemRetrieveItemGoal;
import com.valsavel.client.gui.CopperGolemRequestScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.WeatheringCopper;

class OpenScreenTest extends HostTest {
    private static boolean fetching(CopperGolem golem) {
        return golem.getGoalSelector().getAvailableGoals().stream()
                .anyMatch(goal -> goal.getGoal() instanceof CopperGolemRetrieveItemGoal);
    }

    private void assertPasses(CopperGolem golem, InteractionHand hand) {
        assertEquals(InteractionResult.PASS, player.interactOn(golem, hand));
        assertNull(client.screen);
    }

    @Test
    void aRightClickShowsTheScreenThatAsksTheClickedGolem() {
        CopperGolem other = golem(0.5, 64, 2.5);
        CopperGolem clicked = golem(2.5, 64, 0.5);

        assertEquals(InteractionResult.SUCCESS, player.interactOn(clicked, InteractionHand.MAIN_HAND));
        assertInstanceOf(CopperGolemRequestScreen.class, client.screen);
        client.type("diamond");
        // 257 is the GLFW code for Enter, which submits the typed request.
        client.pressKey(257);
        assertTrue(fetching(clicked));
        // The other golem was spawned first and must stay without the goal, so the request goes to
        // the clicked golem and not to just any golem.
        assertFalse(fetching(other));
    }

    @Test
    void theClickPassesWithoutAScreen() {
        player.setGameMode(GameType.SPECTATOR);
        assertPasses(golem(2.5, 64, 0.5), InteractionHand.MAIN_HAND);
        player.setGameMode(GameType.SURVIVAL);

        CopperGolem oxidized = golem(2.5, 64, 0.5);
        oxidized.setWeatherState(WeatheringCopper.WeatherState.OXIDIZED);
        assertPasses(oxidized, InteractionHand.MAIN_HAND);

        CopperGolem holding = golem(2.5, 64, 0.5);
        holding.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND));
        assertPasses(holding, InteractionHand.MAIN_HAND);

        CopperGolem golem = golem(0.5, 64, 2.5);
        assertPasses(golem, InteractionHand.OFF_HAND);
        // The same golem is reused for each held item, and every one of these items is expected to
        // make the click pass with no screen.
        for (Item held : new Item[] {Items.IRON_AXE, Items.HONEYCOMB, Items.SHEARS, Items.NAME_TAG, Items.LEAD}) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
            assertPasses(golem, InteractionHand.MAIN_HAND);
        }
    }

    @Test
    void aFetchingGolemSwallowsTheClick() {
        CopperGolem golem = golem(2.5, 64, 0.5);
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        client.type("diamond");
        client.pressKey(257);

        // Once the golem holds the goal, a further click is still consumed with SUCCESS but opens
        // no screen.
        assertEquals(InteractionResult.SUCCESS, player.interactOn(golem, InteractionHand.MAIN_HAND));
        assertNull(client.screen);
    }
}
