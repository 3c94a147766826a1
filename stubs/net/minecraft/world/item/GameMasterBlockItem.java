// Plain stand-in for the game: an operator-only block item; it places nothing here.
package net.minecraft.world.item;

public class GameMasterBlockItem extends BlockItem {
    public GameMasterBlockItem() {
        super(64);
    }
}
