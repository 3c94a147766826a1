// Plain stand-in for the game: a container of item slots that counts who has it open; no stack limits, menus or hoppers.
package net.minecraft.world;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int count);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default void startOpen(LivingEntity user) {
    }

    default void stopOpen(LivingEntity user) {
    }
}
