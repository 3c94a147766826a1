// Plain stand-in for the game: the server's level: data storage under the world folder, chunk access, particles printed one line each, and the entity load/unload events. No weather, spawning or saving of entities.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path worldDir) {
        super(dimension);
        this.server = server;
        // Data goes under <world>/overworld/data here; the game keeps overworld data in
        // <world>/data.
        this.dataStorage = new DimensionDataStorage(worldDir.resolve(dimension.location().getPath()).resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * Always allows; the game refuses inside spawn protection or outside the world border.
     */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public int sendParticles(Identifier type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        // Returns the requested count, while the game returns the number of players it sent the
        // particles to.
        System.out.printf("[particles] %s x%d at %.1f, %.1f, %.1f%n", type, count, x, y, z);
        return count;
    }

    @Override
    public void addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        for (ServerEntityEvents.Load listener : ServerEntityEvents.ENTITY_LOAD.listeners()) listener.onLoad(entity, this);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        for (ServerEntityEvents.Unload listener : ServerEntityEvents.ENTITY_UNLOAD.listeners()) listener.onUnload(entity, this);
    }
}
