// Plain stand-in for the game: an item that places a hanging entity (an item frame); it places nothing here.
package net.minecraft.world.item;

public class HangingEntityItem extends Item {
    public HangingEntityItem() {
        super(64);
    }
}
