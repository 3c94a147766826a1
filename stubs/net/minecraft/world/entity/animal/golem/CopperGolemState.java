// Plain stand-in for the game: what a copper golem is doing with a chest; the dropping states are left out.
package net.minecraft.world.entity.animal.golem;

public enum CopperGolemState {
    IDLE, GETTING_ITEM
}
