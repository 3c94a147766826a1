// Plain stand-in for the game: a server with one level (the overworld) and its players; start-up loads the mods, a tick ticks the level, stop fires the stop events and writes the saved data. No network, no commands, no other dimensions.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.ModLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();

    private MinecraftServer(Path worldDir) {
        this.overworld = new ServerLevel(this, Level.OVERWORLD, worldDir);
    }

    /** Host side: loads the mods (once per process) and starts a server on the world folder. */
    public static MinecraftServer start(Path worldDir) {
        ModLoader.launch();
        MinecraftServer server = new MinecraftServer(worldDir);
        for (ServerLevelEvents.Load listener : ServerLevelEvents.LOAD.listeners()) listener.onLevelLoad(server, server.overworld);
        return server;
    }

    /** Host side: a player joins, with the one client showing what it sees. */
    public ServerPlayer connectPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld, name);
        playerList.add(player);
        overworld.addFreshEntity(player);
        Minecraft.getInstance().connect(player);
        return player;
    }

    /** Host side: runs the given number of game ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) overworld.tick();
    }

    /** Host side: stops the server; saved data is written between the stopping and stopped events. */
    public void stop() {
        for (ServerLifecycleEvents.ServerStopping listener : ServerLifecycleEvents.SERVER_STOPPING.listeners()) listener.onServerStopping(this);
        overworld.getDataStorage().save();
        for (ServerLifecycleEvents.ServerStopped listener : ServerLifecycleEvents.SERVER_STOPPED.listeners()) listener.onServerStopped(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
