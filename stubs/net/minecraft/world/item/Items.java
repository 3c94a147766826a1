// Plain stand-in for the game: the items the mod names plus a handful of ordinary ones. All other items are left out.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;

public final class Items {
    public static final Registry<Item> REGISTRY = new Registry<>();

    public static final Item AIR = register("air", new Item(64));
    public static final Item DIAMOND = register("diamond", new Item(64));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(64));
    public static final Item RED_WOOL = register("red_wool", new BlockItem(64));
    public static final Item WHITE_WOOL = register("white_wool", new BlockItem(64));
    public static final Item CHEST = register("chest", new BlockItem(64));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(16));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1));
    public static final Item IRON_AXE = register("iron_axe", new Item(1));
    public static final Item ITEM_FRAME = register("item_frame", new HangingEntityItem());
    public static final Item HONEYCOMB = register("honeycomb", new Item(64));
    public static final Item SHEARS = register("shears", new Item(1));
    public static final Item NAME_TAG = register("name_tag", new Item(64));
    public static final Item LEAD = register("lead", new Item(64));
    public static final Item COMMAND_BLOCK = register("command_block", new GameMasterBlockItem());
    public static final Item CHAIN_COMMAND_BLOCK = register("chain_command_block", new GameMasterBlockItem());
    public static final Item REPEATING_COMMAND_BLOCK = register("repeating_command_block", new GameMasterBlockItem());
    public static final Item COMMAND_BLOCK_MINECART = register("command_block_minecart", new Item(1));
    public static final Item BARRIER = register("barrier", new BlockItem(64));
    public static final Item STRUCTURE_BLOCK = register("structure_block", new GameMasterBlockItem());
    public static final Item STRUCTURE_VOID = register("structure_void", new BlockItem(64));
    public static final Item JIGSAW = register("jigsaw", new GameMasterBlockItem());
    public static final Item BEDROCK = register("bedrock", new BlockItem(64));
    public static final Item LIGHT = register("light", new BlockItem(64));
    public static final Item DEBUG_STICK = register("debug_stick", new Item(1));
    public static final Item TEST_BLOCK = register("test_block", new GameMasterBlockItem());
    public static final Item TEST_INSTANCE_BLOCK = register("test_instance_block", new GameMasterBlockItem());

    static {
        // Only the iron axe is in the axes tag here, while the game's tag holds every axe.
        ItemTags.AXES.add(IRON_AXE);
    }

    private static Item register(String name, Item item) {
        return REGISTRY.register(Identifier.withDefaultNamespace(name), item);
    }
}
