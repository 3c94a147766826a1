// Plain stand-in for the game: an entity with two hands that can die; death asks the allow-death event, then removes the entity. No health or damage.
package net.minecraft.world.entity;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private boolean dead;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !dead;
    }

    /** Host side: the entity dies unless a listener of the allow-death event refuses. */
    public void kill(DamageSource source) {
        for (ServerLivingEntityEvents.AllowDeath listener : ServerLivingEntityEvents.ALLOW_DEATH.listeners()) {
            if (!listener.allowDeath(this, source, Float.MAX_VALUE)) return;
        }
        dead = true;
        remove(RemovalReason.KILLED);
    }
}
