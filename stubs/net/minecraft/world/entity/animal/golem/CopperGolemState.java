// Plain stand-in for the game: what a copper golem is doing with a chest.
package net.minecraft.world.entity.animal.golem;

public enum CopperGolemState {
    IDLE, GETTING_ITEM
}
