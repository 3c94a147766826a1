package com.valsavel;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.valsavel.ai.CopperGolemChestMemory;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Starts the stand-in host the way the example does (server on a fresh world folder, the mod
 * loaded from fabric.mod.json, one player "Steve" at 0.5 64 0.5 with the client) and keeps what
 * it prints.
 */
public abstract class HostTest {
    @TempDir
    protected Path world;
    protected MinecraftServer server;
    protected ServerLevel level;
    protected ServerPlayer player;
    protected final Minecraft client = Minecraft.getInstance();

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeEach
    void startHost() {
        console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        start();
    }

    @AfterEach
    void stopHost() {
        if (server != null) server.stop();
        System.setOut(console);
    }

    private void start() {
        server = MinecraftServer.start(world);
        level = server.overworld();
        player = server.connectPlayer("Steve");
        player.setPos(0.5, 64, 0.5);
    }

    /** Stops the server, writing its saved data, and starts a new one on the same world folder. */
    protected void restart() {
        server.stop();
        start();
    }

    /** Everything printed since the last clear. */
    protected String printed() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    protected void clearPrinted() {
        printed.reset();
    }

    protected BlockPos place(Block block, int x, int y, int z, ItemStack... contents) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, block.defaultBlockState());
        for (int i = 0; i < contents.length; i++) container(pos).setItem(i, contents[i]);
        return pos;
    }

    protected BlockPos chest(int x, int y, int z, ItemStack... contents) {
        return place(Blocks.CHEST, x, y, z, contents);
    }

    /** A double chest facing north: the left half at x, the right half at x + 1. */
    protected void doubleChest(BlockPos left, BlockPos right) {
        level.setBlock(left, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT));
        level.setBlock(right, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT));
    }

    protected Container container(BlockPos pos) {
        return (Container) level.getBlockEntity(pos);
    }

    protected CopperGolem golem(double x, double y, double z) {
        CopperGolem golem = new CopperGolem(level);
        golem.setPos(x, y, z);
        level.addFreshEntity(golem);
        return golem;
    }

    /** Sneaking, empty-handed right-click on the block, as a player marks a chest. */
    protected InteractionResult mark(BlockPos pos) {
        player.setShiftKeyDown(true);
        InteractionResult result = player.useItemOn(pos, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        return result;
    }

    protected Set<BlockPos> remembered(CopperGolem golem) {
        return CopperGolemChestMemory.getAllRememberedPositions(level, golem.getUUID());
    }

    /** The nearest chest within 40 blocks that the golem remembers holding the item, as the retrieval goal looks it up. */
    protected BlockPos rememberedChest(CopperGolem golem, Item item) {
        return CopperGolemChestMemory.findRememberedChest(level, golem.getUUID(), item,
                golem.blockPosition(), level.getGameTime(), golem.getWeatherState(), 1600.0);
    }

    protected int count(Item item) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }
}
