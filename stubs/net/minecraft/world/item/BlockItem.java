// Plain stand-in for the game: the item form of a block; it places nothing here.
package net.minecraft.world.item;

public class BlockItem extends Item {
    public BlockItem(int maxStackSize) {
        super(maxStackSize);
    }

    @Override
    public String getDescriptionId() {
        return super.getDescriptionId().replaceFirst("^item\\.", "block.");
    }
}
