package com.valsavel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.valsavel.ai.CopperGolemRetrieveItemGoal;
import com.valsavel.network.RequestItemPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;

/** The host with the golem's side of a request: sending it as the client does, ticking until the host prints a line, and what lies dropped. */
public abstract class GolemHostTest extends HostTest {
    /** Sends the request as the request screen does; true when the server gave the golem a new retrieval goal. */
    protected boolean request(CopperGolem golem, String itemId, int quantity) {
        CopperGolemRetrieveItemGoal before = retrieval(golem);
        ClientPlayNetworking.send(new RequestItemPayload(golem.getId(), itemId, quantity));
        CopperGolemRetrieveItemGoal after = retrieval(golem);
        return after != null && after != before;
    }

    protected CopperGolemRetrieveItemGoal retrieval(CopperGolem golem) {
        CopperGolemRetrieveItemGoal found = null;
        for (WrappedGoal wrapped : golem.getGoalSelector().getAvailableGoals()) {
            if (wrapped.getGoal() instanceof CopperGolemRetrieveItemGoal goal) found = goal;
        }
        return found;
    }

    /** Ticks one at a time until the host prints the text; the number of ticks it took. */
    protected int ticksUntil(String text, int max) {
        clearPrinted();
        for (int ticks = 1; ticks <= max; ticks++) {
            server.tick(1);
            if (printed().contains(text)) return ticks;
        }
        throw new AssertionError("not printed within " + max + " ticks: " + text);
    }

    /** The block event line of a chest's lid: open or closed. */
    protected static String lid(BlockPos pos, boolean open) {
        return "minecraft:chest at " + pos + ": 1 " + (open ? 1 : 0);
    }

    /** How often the host printed the text since the last clear. */
    protected int times(String text) {
        return printed().split(Pattern.quote(text), -1).length - 1;
    }

    protected List<ItemEntity> drops() {
        List<ItemEntity> drops = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ItemEntity drop) drops.add(drop);
        }
        return drops;
    }

    protected static int count(Container container, Item item) {
        int total = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).is(item)) total += container.getItem(slot).getCount();
        }
        return total;
    }
}
