// Plain stand-in for the game: a connected player: system messages printed as [chat] / [overlay] lines, and the player's own acts (right-click a block or an entity, break a block, leave). Offline-mode UUIDs from the name. No game-mode rules, menus or movement checks.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[overlay] " : "[chat] ") + message.getString());
    }

    /** Host side: right-click on a block with the given hand. */
    public InteractionResult useItemOn(BlockPos pos, InteractionHand hand) {
        for (UseBlockCallback listener : UseBlockCallback.EVENT.listeners()) {
            InteractionResult result = listener.interact(this, level(), hand, new BlockHitResult(pos));
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    }

    /** Host side: right-click on an entity with the given hand. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        for (UseEntityCallback listener : UseEntityCallback.EVENT.listeners()) {
            InteractionResult result = listener.interact(this, level(), hand, entity, new EntityHitResult(entity));
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    }

    /** Host side: the player breaks a block; the after-break event sees the block as it was. */
    public void breakBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        BlockEntity blockEntity = level().getBlockEntity(pos);
        level().removeBlock(pos);
        for (PlayerBlockBreakEvents.After listener : PlayerBlockBreakEvents.AFTER.listeners()) {
            listener.afterBlockBreak(level(), this, pos, state, blockEntity);
        }
    }

    /** Host side: the player leaves the server. */
    public void disconnect() {
        disconnected = true;
        for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(connection, server);
        }
        server.getPlayerList().remove(this);
        remove(RemovalReason.UNLOADED_WITH_PLAYER);
    }
}
