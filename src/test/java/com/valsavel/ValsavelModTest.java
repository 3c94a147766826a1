/*
 * Checks that, with the mod loaded, right-clicking a golem succeeds and opens the request screen
 * on the client.
 */
package com.valsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import com.valsavel.client.gui.CopperGolemRequestScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.golem.CopperGolem;

class ValsavelModTest extends HostTest {
    @Test
    void afterStartTheModAnswersARightClickOnAGolemWithTheRequestScreen() {
        CopperGolem golem = golem(2.5, 64, 0.5);

        // SUCCESS shows the mod handled the click; the screen is then read from the shared client
        // instance.
        assertEquals(InteractionResult.SUCCESS, player.interactOn(golem, InteractionHand.MAIN_HAND));
        assertInstanceOf(CopperGolemRequestScreen.class, client.screen);
    }
}
