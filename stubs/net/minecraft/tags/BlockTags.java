// Plain stand-in for the game: the block tags the mod reads; all other tags are left out.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> COPPER_CHESTS = new TagKey<>(Identifier.withDefaultNamespace("copper_chests"));
    public static final TagKey<Block> SHULKER_BOXES = new TagKey<>(Identifier.withDefaultNamespace("shulker_boxes"));
    public static final TagKey<Block> COPPER_GOLEM_STATUES = new TagKey<>(Identifier.withDefaultNamespace("copper_golem_statues"));
}
