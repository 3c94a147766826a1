// Plain stand-in for the game: the blocks the host knows: chest, copper chest, barrel, shulker box, ender chest, golem statue, stone, air. All other blocks are left out.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final Registry<Block> REGISTRY = new Registry<>();

    public static final Block AIR = register("air", new Block(false));
    public static final Block STONE = register("stone", new Block(true));
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block COPPER_CHEST = register("copper_chest", new ChestBlock());
    public static final Block BARREL = register("barrel", new BarrelBlock());
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock());
    public static final Block ENDER_CHEST = register("ender_chest", new EnderChestBlock());
    public static final Block COPPER_GOLEM_STATUE = register("copper_golem_statue", new Block(false));

    static {
        BlockTags.COPPER_CHESTS.add(COPPER_CHEST);
        BlockTags.SHULKER_BOXES.add(SHULKER_BOX);
        BlockTags.COPPER_GOLEM_STATUES.add(COPPER_GOLEM_STATUE);
    }

    private static Block register(String name, Block block) {
        return REGISTRY.register(Identifier.withDefaultNamespace(name), block);
    }
}
