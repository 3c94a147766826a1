// Plain stand-in for the game: the two halves of a double chest as one container; no validity checks.
package net.minecraft.world;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * As in the game, slot 30 of two 27-slot halves maps to slot 3 of the second; unlike the game's
 * class, this one has no stack limit, placement check or clearing.
 */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getContainerSize() {
        return first.getContainerSize() + second.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        return first.isEmpty() && second.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < first.getContainerSize() ? first.getItem(slot) : second.getItem(slot - first.getContainerSize());
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        return slot < first.getContainerSize() ? first.removeItem(slot, count) : second.removeItem(slot - first.getContainerSize(), count);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < first.getContainerSize()) first.setItem(slot, stack);
        else second.setItem(slot - first.getContainerSize(), stack);
    }

    @Override
    public void setChanged() {
        first.setChanged();
        second.setChanged();
    }

    @Override
    public void startOpen(LivingEntity user) {
        first.startOpen(user);
        second.startOpen(user);
    }

    @Override
    public void stopOpen(LivingEntity user) {
        first.stopOpen(user);
        second.stopOpen(user);
    }
}
