// Plain stand-in for the game: a level of blocks kept per chunk with their block entities, its entities and its game time; sounds and block events print one line each. No lighting, physics, redstone or chunk loading: every position is loaded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return false;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    /** The chunk, or null where nothing was ever placed. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.pack(chunkX, chunkZ));
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(pos));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(pos));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /** Host side: places a block; a container block gets its block entity, a replaced one loses it, and the half of a double chest left standing becomes a single chest. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        chunks.computeIfAbsent(ChunkPos.pack(pos), key -> new LevelChunk()).setBlockState(this, pos, state);
        if (old.getBlock() instanceof ChestBlock && old.getBlock() != state.getBlock() && old.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos otherPos = ChestBlock.getConnectedBlockPos(pos, old);
            BlockState other = getBlockState(otherPos);
            if (other.getBlock() == old.getBlock()) setBlock(otherPos, other.setValue(ChestBlock.TYPE, ChestType.SINGLE));
        }
    }

    /** Host side. */
    public void removeBlock(BlockPos pos) {
        setBlock(pos, Blocks.AIR.defaultBlockState());
    }

    /** False when a solid block stands in any position the box covers. */
    public boolean noCollision(AABB box) {
        for (int x = (int) Math.floor(box.minX()); x <= (int) Math.floor(box.maxX()); x++) {
            for (int y = (int) Math.floor(box.minY()); y <= (int) Math.floor(box.maxY()); y++) {
                for (int z = (int) Math.floor(box.minZ()); z <= (int) Math.floor(box.maxZ()); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).getBlock().isSolid()) return false;
                }
            }
        }
        return true;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** Host side. */
    public void addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    /** Host side: called by the entity's removal. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public void playSound(Player player, BlockPos pos, Identifier sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound] " + sound + " at " + pos);
    }

    public void blockEvent(BlockPos pos, Block block, int type, int data) {
        System.out.println("[block event] " + block + " at " + pos + ": " + type + " " + data);
    }

    /** Host side: one game tick; every entity still in the level ticks. */
    public void tick() {
        gameTime++;
        List<Entity> ticking = new ArrayList<>(entities.values());
        for (Entity entity : ticking) {
            if (!entity.isRemoved()) entity.tick();
        }
    }
}
