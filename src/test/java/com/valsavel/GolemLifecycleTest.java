/*
 * Checks what happens to a golem partway through a fetch when it dies, is unloaded or the server
 * stops, and that a reconnecting player is not held back by the request throttle. carrying()
 * brings a golem to the point where it holds five diamonds; droppedDiamonds() totals the diamond
 * item entities lying in the level.
 */
package com.valsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valsavel.ai.CopperGolemChestMemory;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class GolemLifecycleTest extends GolemHostTest {
    /** A golem on its way back with five diamonds from a chest it now remembers. */
    private CopperGolem carrying(CopperGolem golem) {
        // Waiting 20 ticks clears the throttle window left by any earlier request, so the second
        // golem's request is accepted.
        server.tick(20);
        assertTrue(request(golem, "minecraft:diamond", 5));
        while (golem.getMainHandItem().isEmpty()) server.tick(1);
        return golem;
    }

    private int droppedDiamonds() {
        return drops().stream().map(ItemEntity::getItem).filter(stack -> stack.is(Items.DIAMOND)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void deathAndUnloadStopTheGolemsWorkAndDropWhatItCarriesButOnlyDeathClearsItsMemory() {
        chest(3, 64, 0, new ItemStack(Items.DIAMOND, 12));
        CopperGolem killed = carrying(golem(0.5, 64, 0.5));
        killed.kill(new DamageSource("generic"));

        assertNull(retrieval(killed));
        assertEquals(5, droppedDiamonds());
        assertFalse(CopperGolemChestMemory.hasAnyMemory(level, killed.getUUID()));

        CopperGolem unloaded = carrying(golem(0.5, 64, 0.5));
        unloaded.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);

        assertNull(retrieval(unloaded));
        // The total covers both drops: five from the killed golem, still lying in the level, plus
        // five from the unloaded one.
        assertEquals(10, droppedDiamonds());
        // Unlike death, unloading leaves the golem's memory in place.
        assertTrue(CopperGolemChestMemory.hasAnyMemory(level, unloaded.getUUID()));
    }

    @Test
    void aServerStopDropsWhatGolemsCarryAndEmptiesTheModsStaticMaps() {
        chest(3, 64, 0, new ItemStack(Items.DIAMOND, 12));
        CopperGolem golem = carrying(golem(0.5, 64, 0.5));

        server.stop();

        assertEquals(5, droppedDiamonds());
        assertFalse(CopperGolemChestMemory.hasAnyMemory(level, golem.getUUID()));
        // An empty reverse index shows that the stop cleared the per-level maps as a whole, not
        // only this golem's entry.
        assertTrue(CopperGolemChestMemory.getReverseIndex(level).isEmpty());
    }

    @Test
    void aPlayerWhoLeftMayRequestAgainRightAfterReconnecting() {
        CopperGolem first = golem(2.5, 64, 0.5);
        CopperGolem second = golem(-1.5, 64, 0.5);
        assertTrue(request(first, "minecraft:diamond", 1));

        // The second request comes on the same tick, well inside 20 ticks of the first. It is
        // accepted only if reconnecting under the same name carries over no throttle state.
        player.disconnect();
        player = server.connectPlayer("Steve");
        player.setPos(0.5, 64, 0.5);

        assertTrue(request(second, "minecraft:diamond", 1));
    }
}
