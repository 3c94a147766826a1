/*
 * Checks the sneaking, empty-handed right-click that toggles a container's designation. It covers
 * what the toggle prints on marking and unmarking, which container kinds it accepts, how both
 * halves of a double chest toggle as one, and which clicks pass and change nothing.
 */
package com.valsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.valsavel.ai.DesignatedChestManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class ChestDesignationTest extends HostTest {
    @Test
    void aSneakingEmptyHandedRightClickMarksAndUnmarksAChest() {
        BlockPos pos = chest(2, 64, 0);

        assertEquals(InteractionResult.SUCCESS, mark(pos));
        assertTrue(DesignatedChestManager.isDesignated(level, pos));
        assertTrue(printed().contains("[overlay] Chest marked for the copper golem"));
        // The particles sit at the block's centre, 0.5 in on x and z, and 1.1 above its base: 2,
        // 64, 0 becomes 2.5, 65.1, 0.5.
        assertTrue(printed().contains("[particles] minecraft:wax_on x12 at 2.5, 65.1, 0.5"));
        assertTrue(printed().contains("[sound] minecraft:block.copper.place at " + pos));

        // Clearing here keeps the marking lines from satisfying the unmarking checks that follow.
        clearPrinted();
        assertEquals(InteractionResult.SUCCESS, mark(pos));
        assertFalse(DesignatedChestManager.isDesignated(level, pos));
        assertTrue(printed().contains("[overlay] Chest no longer marked"));
        assertTrue(printed().contains("[particles] minecraft:wax_off x12"));
        assertTrue(printed().contains("[sound] minecraft:block.copper.break at " + pos));
    }

    @Test
    void barrelsShulkerBoxesAndCopperChestsAreMarkedToo() {
        for (BlockPos pos : List.of(place(Blocks.BARREL, 2, 64, 2), place(Blocks.SHULKER_BOX, -2, 64, 2),
                place(Blocks.COPPER_CHEST, 2, 64, -2))) {
            assertEquals(InteractionResult.SUCCESS, mark(pos));
            assertTrue(DesignatedChestManager.isDesignated(level, pos), pos.toString());
        }
    }

    @Test
    void bothHalvesOfADoubleChestToggleTogetherFromEitherHalf() {
        BlockPos left = new BlockPos(2, 64, 0);
        BlockPos right = new BlockPos(3, 64, 0);
        doubleChest(left, right);

        mark(left);
        assertTrue(DesignatedChestManager.isDesignated(level, left));
        assertTrue(DesignatedChestManager.isDesignated(level, right));

        // The click on the other half unmarks both halves, so the toggle reads the chest as a
        // whole.
        mark(right);
        assertFalse(DesignatedChestManager.isDesignated(level, left));
        assertFalse(DesignatedChestManager.isDesignated(level, right));

        // One half marked alone (before the chests were joined) counts as the whole chest marked.
        DesignatedChestManager.addChest(level, right);
        // The chest counts as marked, so this click from the unmarked left half unmarks it and
        // clears the right half as well.
        mark(left);
        assertFalse(DesignatedChestManager.isDesignated(level, left));
        assertFalse(DesignatedChestManager.isDesignated(level, right));
    }

    @Test
    void otherClicksPassAndChangeNothing() {
        BlockPos pos = chest(2, 64, 0);
        // The same click without sneaking passes.
        assertEquals(InteractionResult.PASS, player.useItemOn(pos, InteractionHand.MAIN_HAND));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 1));
        assertEquals(InteractionResult.PASS, mark(pos));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Cobblestone and an item frame in the off hand each make the click pass; a diamond there
        // does not (last step).
        for (ItemStack offhand : List.of(new ItemStack(Items.COBBLESTONE, 1), new ItemStack(Items.ITEM_FRAME, 1))) {
            player.setItemInHand(InteractionHand.OFF_HAND, offhand);
            assertEquals(InteractionResult.PASS, mark(pos));
        }
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);

        BlockPos far = chest(8, 64, 3);
        BlockPos ender = place(Blocks.ENDER_CHEST, -2, 64, 0);
        BlockPos stone = place(Blocks.STONE, 0, 64, -2);
        // The chest eight blocks away, the ender chest and the stone block each pass.
        for (BlockPos other : List.of(far, ender, stone)) assertEquals(InteractionResult.PASS, mark(other));

        // With no designation and no overlay line, none of the passing clicks had a side effect.
        assertTrue(DesignatedChestManager.getDesignatedChests(level).isEmpty());
        assertFalse(printed().contains("[overlay]"));

        // Any other item in the off hand does not stop the mark.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND, 1));
        assertEquals(InteractionResult.SUCCESS, mark(pos));
    }
}
