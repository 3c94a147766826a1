// Plain stand-in for the game: a player's 36 item slots; no hotbar selection, armour or off-hand slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) return i;
        }
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty() && items[i].is(stack.getItem()) && items[i].getCount() < items[i].getMaxStackSize()) return i;
        }
        return -1;
    }

    /** Moves as much of the stack as fits into the slot; true when anything moved. */
    public boolean add(int slot, ItemStack stack) {
        if (items[slot].isEmpty()) {
            items[slot] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
            return true;
        }
        if (!items[slot].is(stack.getItem())) return false;
        int moved = Math.min(stack.getCount(), items[slot].getMaxStackSize() - items[slot].getCount());
        items[slot].grow(moved);
        stack.shrink(moved);
        return moved > 0;
    }
}
