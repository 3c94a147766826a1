/*
 * Checks the item fetch on a running server. Each test lays out containers, asks a golem for an
 * item through request, and advances the server with tick or ticksUntil. It then reads the outcome
 * from item counts in the player's inventory and in containers, from dropped item entities and
 * from printed lines. The cases cover which container is picked, what is skipped, short finds, how
 * delivered items spread over the inventory, a failed search, and carried items when the player is
 * away or gone.
 */
package com.valsavel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valsavel.GolemHostTest;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;

class RetrieveItemGoalTest extends GolemHostTest {
    private static ItemStack diamonds(int count) {
        return new ItemStack(Items.DIAMOND, count);
    }

    @Test
    void theGolemSprintsToTheNearestRememberedChestHoldingTheItemAndHandsItOver() {
        BlockPos near = chest(4, 64, 0, diamonds(12));
        BlockPos far = chest(-6, 64, 0, diamonds(12));
        BlockPos cobblestone = chest(1, 64, 4, new ItemStack(Items.COBBLESTONE, 64));
        mark(near);
        mark(far);
        mark(cobblestone);
        CopperGolem golem = golem(0.5, 64, 2.5);
        server.tick(500);
        // From (1.5, 2.5) the chest marked next is about 2 blocks away, nearer than near at about
        // 3.6 and far at about 7.3. Yet the test expects near to open and marked to keep all 12,
        // so a chest marked only now does not beat one the golem already remembers.
        golem.setPos(1.5, 64, 2.5);
        BlockPos marked = chest(-1, 64, 2, diamonds(12));
        mark(marked);

        assertTrue(request(golem, "minecraft:diamond", 5));
        server.tick(1);
        assertTrue(golem.isSprinting());
        ticksUntil(lid(near, true), 100);
        server.tick(300);

        // The player ends with exactly the 5 asked for, and near keeps 12 − 5 = 7; with the full
        // amount found, no chat line is expected.
        assertEquals(5, count(Items.DIAMOND));
        assertEquals(7, count(container(near), Items.DIAMOND));
        assertEquals(12, count(container(far), Items.DIAMOND));
        assertEquals(12, count(container(marked), Items.DIAMOND));
        assertFalse(printed().contains("[chat]"));
    }

    @Test
    void markedChestsComeBeforeOtherContainers() {
        BlockPos unmarked = chest(2, 64, 0, diamonds(12));
        BlockPos marked = chest(-5, 64, 0, diamonds(12));
        mark(marked);
        CopperGolem golem = golem(0.5, 64, 0.5);

        assertTrue(request(golem, "minecraft:diamond", 5));
        // The marked chest is about 5 blocks from the golem and the unmarked one about 2, yet the
        // marked one is expected to give the 5 diamonds.
        server.tick(300);

        assertEquals(7, count(container(marked), Items.DIAMOND));
        assertEquals(12, count(container(unmarked), Items.DIAMOND));
    }

    @Test
    void withoutMemoryOrMarksTheGolemSearchesItsBoxAndSkipsContainersItCannotOpen() {
        // The locked chest, the chest given a loot table, the covered chest, the covered shulker
        // box and the chest seven blocks up must each keep all 12. That leaves the barrel, eight
        // blocks along x, as the only source.
        BlockPos locked = chest(2, 64, 0, diamonds(12));
        ((BaseContainerBlockEntity) container(locked)).setLocked(true);
        BlockPos loot = chest(-2, 64, 0, diamonds(12));
        ((BaseContainerBlockEntity) container(loot)).setLootTable(Identifier.withDefaultNamespace("chests/village"));
        BlockPos blocked = chest(0, 64, 2, diamonds(12));
        place(Blocks.STONE, 0, 65, 2);
        BlockPos shulker = place(Blocks.SHULKER_BOX, 0, 64, -2, diamonds(12));
        place(Blocks.STONE, 0, 65, -2);
        BlockPos above = chest(0, 71, 0, diamonds(12));
        BlockPos barrel = place(Blocks.BARREL, 8, 64, 0, diamonds(12));
        CopperGolem golem = golem(0.5, 64, 0.5);

        assertTrue(request(golem, "minecraft:diamond", 5));
        server.tick(300);

        assertEquals(5, count(Items.DIAMOND));
        assertEquals(7, count(container(barrel), Items.DIAMOND));
        for (BlockPos skipped : new BlockPos[] {locked, loot, blocked, shulker, above}) {
            assertEquals(12, count(container(skipped), Items.DIAMOND));
        }
    }

    @Test
    void theGolemTakesFromSeveralSlotsAndReportsFewerThanAsked() {
        BlockPos pos = chest(3, 64, 0, diamonds(3), new ItemStack(Items.COBBLESTONE, 64), diamonds(4));
        CopperGolem golem = golem(0.5, 64, 0.5);

        // Slots 0 and 2 hold 3 + 4 = 7 diamonds with cobblestone between. Asking for 10 should
        // empty both diamond slots, leave slot 1 at 64 and print a chat line naming the 7 found.
        assertTrue(request(golem, "minecraft:diamond", 10));
        server.tick(300);

        assertEquals(7, count(Items.DIAMOND));
        assertEquals(0, count(container(pos), Items.DIAMOND));
        assertEquals(64, container(pos).getItem(1).getCount());
        assertTrue(printed().contains("[chat] The golem found only 7 Diamond"));
    }

    @Test
    void theItemsFillPartStacksThenFreeSlotsAndTheRestDropsAtThePlayersFeet() {
        chest(3, 64, 0, diamonds(64), diamonds(64));
        for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Items.COBBLESTONE, 64));
        player.getInventory().setItem(5, diamonds(60));
        CopperGolem golem = golem(0.5, 64, 0.5);

        assertTrue(request(golem, "minecraft:diamond", 70));
        // Of the 70 diamonds, 4 top slot 5 up to 64 and 64 fill slot 0. The last 70 − 4 − 64 = 2
        // are expected as one item entity within 0.1 blocks of the player.
        server.tick(300);

        assertEquals(64, player.getInventory().getItem(5).getCount());
        assertEquals(64, player.getInventory().getItem(0).getCount());
        assertEquals(1, drops().size());
        ItemEntity drop = drops().getFirst();
        assertEquals(2, drop.getItem().getCount());
        assertTrue(drop.distanceToSqr(player) < 0.01);
    }

    @Test
    void whenNoContainerHoldsTheItemTheGolemSaysSo() {
        BlockPos pos = chest(3, 64, 0, diamonds(12));
        CopperGolem golem = golem(0.5, 64, 0.5);

        // No chest holds shears. The expected lid-close line shows the diamond chest was still
        // opened and checked before the golem gives up with a sound, its no-item animation and a
        // chat line.
        assertTrue(request(golem, "minecraft:shears", 1));
        server.tick(300);

        assertTrue(printed().contains(lid(pos, false)));
        assertTrue(printed().contains("[sound] minecraft:entity.copper_golem.item_no_get"));
        assertTrue(golem.getInteractionGetNoItemAnimationState().isStarted());
        assertTrue(printed().contains("[chat] No Shears found in any chest"));
    }

    @Test
    void theCarriedItemsDropWhereTheGolemStandsAfterATimeoutOrWhenThePlayerLeaves() {
        chest(3, 64, 0, diamonds(12));
        CopperGolem golem = golem(0.5, 64, 0.5);
        assertTrue(request(golem, "minecraft:diamond", 5));
        while (golem.getMainHandItem().isEmpty()) server.tick(1);
        player.setPos(1000.5, 64, 0.5);
        // With the player 1000 blocks away, 1200 ticks later all 5 diamonds are expected on the
        // ground within one block of the golem, not at the player.
        server.tick(1200);

        assertTrue(golem.getMainHandItem().isEmpty());
        assertEquals(1, drops().size());
        assertEquals(5, drops().getFirst().getItem().getCount());
        assertTrue(drops().getFirst().distanceToSqr(golem) < 1.0);

        player.setPos(0.5, 64, 0.5);
        golem.setPos(0.5, 64, 0.5);
        server.tick(20);
        assertTrue(request(golem, "minecraft:diamond", 5));
        while (golem.getMainHandItem().isEmpty()) server.tick(1);
        // After a disconnect, a single tick should be enough for the second load to drop beside
        // the golem as the second item entity.
        player.disconnect();
        server.tick(1);

        assertTrue(golem.getMainHandItem().isEmpty());
        assertEquals(2, drops().size());
        assertTrue(drops().get(1).distanceToSqr(golem) < 1.0);
    }
}
