// Plain stand-in for the game: an ender chest; it holds no container here.
package net.minecraft.world.level.block;

public class EnderChestBlock extends AbstractChestBlock {
}
