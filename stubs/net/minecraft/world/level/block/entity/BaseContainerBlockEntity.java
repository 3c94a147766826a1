// Plain stand-in for the game: a 27-slot container block that counts its openers (the lid is open while above zero; the block event prints it) and can be locked or hold a loot table. No names, keys or saving.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, RandomizableContainer {
    private final ItemStack[] items = new ItemStack[27];
    private boolean locked;
    private Identifier lootTable;
    private int openCount;

    protected BaseContainerBlockEntity(Level level, BlockPos pos, BlockState state) {
        super(level, pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public boolean isLocked() {
        return locked;
    }

    /** Host side. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public Identifier getLootTable() {
        return lootTable;
    }

    /** Host side. */
    public void setLootTable(Identifier lootTable) {
        this.lootTable = lootTable;
    }

    protected int getOpenCount() {
        return openCount;
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(items).allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // Unlike the game's containers, no loot table is unpacked first and setChanged is not
        // called after a removal.
        ItemStack removed = items[slot].split(count);
        if (items[slot].isEmpty()) items[slot] = ItemStack.EMPTY;
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    public void startOpen(LivingEntity user) {
        // The user is ignored, so spectators count as openers here too; the game's chests, barrels
        // and shulker boxes skip spectators.
        openCount++;
        getLevel().blockEvent(getBlockPos(), getBlockState().getBlock(), 1, openCount);
    }

    @Override
    public void stopOpen(LivingEntity user) {
        openCount = Math.max(0, openCount - 1);
        getLevel().blockEvent(getBlockPos(), getBlockState().getBlock(), 1, openCount);
    }
}
