/*
 * Drives the request screen through the test client. open right-clicks a golem; the client then
 * types, presses GLFW key codes, clicks at pixel positions and renders. frame collects one
 * render's draw lines for assertDrawn to search. The tests check drawn labels and colours for
 * valid, restricted, unknown and unstackable items, which inputs submit, how quantities are parsed
 * and capped, and that a resize keeps the input.
 */
package com.valsavel.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valsavel.HostTest;
import com.valsavel.ai.CopperGolemRetrieveItemGoal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The request screen on the default 400x240 client: centre 200,120, quantity box at 100..180 x 130..150, button at 100..300 x 165..185. */
class CopperGolemRequestScreenTest extends HostTest {
    private CopperGolem open() {
        CopperGolem golem = golem(2.5, 64, 0.5);
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        return golem;
    }

    private void typeQuantity(String text) {
        client.click(110, 140);
        // Clicks inside the quantity box, then sends six Backspaces (GLFW 259) before typing. Six
        // clears up to six characters, the length of the longest quantity typed here, 999999.
        for (int i = 0; i < 6; i++) client.pressKey(259);
        client.type(text);
    }

    private String frame() {
        // Printed output is cleared first, so the returned text holds only this render's lines.
        clearPrinted();
        client.render();
        return printed();
    }

    private static void assertDrawn(String frame, String... lines) {
        for (String line : lines) assertTrue(frame.contains("[draw] " + line), line + " not in\n" + frame);
    }

    private static long requests(CopperGolem golem) {
        return golem.getGoalSelector().getAvailableGoals().stream()
                .filter(goal -> goal.getGoal() instanceof CopperGolemRetrieveItemGoal).count();
    }

    @Test
    void aTypedItemAndQuantityAreShownSentWithEnterAndFetched() {
        chest(4, 64, 0, new ItemStack(Items.RED_WOOL, 20));
        CopperGolem golem = open();
        // With nothing typed yet, the Request label is drawn grey (A0A0A0); after a valid item and
        // quantity it is drawn white.
        assertDrawn(frame(), "text \"Ask the Copper Golem\" centered at 200,55 colour FFFFFFFF",
                "text \"Item\" at 100,68 colour FFAAAAAA", "text \"Type an item name or id\" at 104,86 colour FF808080",
                "text \"Request\" at 200,171 colour FFA0A0A0");

        client.type("red wool");
        typeQuantity("5");
        String frame = frame();
        assertDrawn(frame, "text \"red wool\" at 104,86", "text \"Quantity\" at 100,118 colour FFAAAAAA",
                "text \"5\" at 104,136 colour FFE0E0E0", "sprite minecraft:hud/hotbar at 306,79",
                "item minecraft:red_wool at 309,82", "text \"Red Wool\" at 100,152 colour FF55FF55",
                "text \"Request\" at 200,171 colour FFFFFFFF");

        client.pressKey(257);
        assertNull(client.screen);
        assertEquals(1, requests(golem));
        server.tick(600);
        assertEquals(5, count(Items.RED_WOOL));
    }

    @Test
    void anXTypedDoesNotSubmitWhileKeypadEnterAndTheButtonDo() {
        CopperGolem first = open();
        client.type("iron axe");
        assertInstanceOf(CopperGolemRequestScreen.class, client.screen);
        assertEquals(0, requests(first));
        assertDrawn(frame(), "text \"iron axe\" at 104,86", "text \"Iron Axe\" at 100,118 colour FF55FF55");
        // 335 is GLFW's keypad Enter; it submits, whereas typing the x in axe did not.
        client.pressKey(335);
        assertNull(client.screen);
        assertEquals(1, requests(first));

        server.tick(20);
        CopperGolem second = open();
        client.type("diamond");
        // 200,175 lies inside the Request button, so a click there submits as well.
        client.click(200, 175);
        assertNull(client.screen);
        assertEquals(1, requests(second));
    }

    @Test
    void aRestrictedItemIsRedForASurvivalPlayerAndCannotBeSent() {
        CopperGolem golem = open();
        client.type("bedrock");
        assertDrawn(frame(), "item minecraft:bedrock at 309,82",
                "text \"This item cannot be requested\" at 100,152 colour FFFF5555",
                "text \"Request\" at 200,171 colour FFA0A0A0");
        // Neither the button nor Enter sends a restricted item: the screen stays open and no goal
        // is added.
        client.click(200, 175);
        client.pressKey(257);
        assertInstanceOf(CopperGolemRequestScreen.class, client.screen);
        assertEquals(0, requests(golem));
    }

    @Test
    void unknownTextShowsTheHintAndAnUnstackableItemHasNoQuantityBox() {
        open();
        client.type("zzz");
        String frame = frame();
        assertDrawn(frame, "text \"zzz\" at 104,86", "text \"Type an item name or id\" at 100,118 colour FFFFAA00");
        assertFalse(frame.contains("[draw] item"), frame);

        // Three Backspaces erase zzz before the sword name is typed.
        for (int i = 0; i < 3; i++) client.pressKey(259);
        client.type("diamond sword");
        frame = frame();
        assertDrawn(frame, "item minecraft:diamond_sword at 309,82", "text \"Diamond Sword\" at 100,118 colour FF55FF55");
        assertFalse(frame.contains("Quantity") || frame.contains("\"64\""), frame);
    }

    @Test
    void aQuantityThatIsNoNumberAsksForOneStackAndOneOverNineStacksIsCut() {
        ItemStack[] pearls = new ItemStack[11];
        for (int i = 0; i < pearls.length; i++) pearls[i] = new ItemStack(Items.ENDER_PEARL, 16);
        // The chest holds 11 stacks of 16 pearls, 176 in all. Text that is no number should fetch
        // one stack, 16, and 999999 should be cut to nine stacks, 144, for 16 + 144 = 160 in the
        // inventory.
        chest(4, 64, 0, pearls);
        CopperGolem golem = open();
        client.type("ender pearl");
        typeQuantity("lots");
        client.pressKey(257);
        server.tick(600);
        assertEquals(16, count(Items.ENDER_PEARL));

        player.interactOn(golem, InteractionHand.MAIN_HAND);
        client.type("ender pearl");
        typeQuantity("999999");
        client.pressKey(257);
        server.tick(600);
        assertEquals(16 + 16 * 9, count(Items.ENDER_PEARL));
    }

    @Test
    void aResizeKeepsTheTypedTextAndQuantity() {
        open();
        client.type("diamond");
        typeQuantity("7");
        // At 500x300 the centre moves from 200,120 to 250,150, so each position shifts by 50,30.
        // The item text goes from 104,86 to 154,116, the quantity from 104,136 to 154,166 and the
        // preview from 309,82 to 359,112. The finally block restores the default size for later
        // tests.
        client.resize(500, 300);
        try {
            assertDrawn(frame(), "text \"diamond\" at 154,116", "text \"7\" at 154,166",
                    "item minecraft:diamond at 359,112", "text \"Diamond\" at 150,182 colour FF55FF55");
        } finally {
            client.resize(400, 240);
        }
    }
}
