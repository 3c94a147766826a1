/*
 * Static helpers for a copper golem's chest-inspection AI. They clear the vanilla brain before a
 * takeover, pick and check inspection timing and abort conditions, decide which blocks count as
 * inspectable containers, and open and close chest lids. InspectionLifecycle holds the open-lid
 * flag and the chest positions. openChestInLevel and closeChestInLevel pass it callbacks that act
 * on the level and the golem, so the lifecycle's guards decide whether those side effects run at
 * all. Calls must pair: openChestInLevel records the position that closeChestInLevel later reads,
 * and a second open is ignored while a lid is still open. getContainerAt combines
 * isValidChestContainer, isContainerAccessible and getConnectedChestPos to return a usable
 * container or null.
 */
package com.valsavel.ai;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.CopperGolemState;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Logic for chest inspection by copper golems.
 * <p>
 * Handles coordination of vanilla-to-custom brain transition during AI takeover,
 * container access verification, timing constants for proximity checking, and
 * chest lid animation state lifecycle.
 */
public final class CopperGolemChestInspectionHandler {

    /**
     * Lower bound of the inspection duration in ticks; together with MAX_INSPECTION_TICKS it gives
     * the inclusive range that generateInspectionTicks draws from.
     */
    public static final int MIN_INSPECTION_TICKS = 30;
    public static final int MAX_INSPECTION_TICKS = 60;
    /**
     * Compared directly against squared distances, so no square root is needed; 2.25 corresponds
     * to 1.5 blocks.
     */
    public static final double CHEST_ARRIVAL_DISTANCE_SQ = 2.25;
    /**
     * Sprint multiplier (1.8x) for traveling to the chest and to the player.
     */
    public static final double SPRINT_SPEED_MODIFIER = 1.8;
    /**
     * Written into the TRANSPORT_ITEMS_COOLDOWN_TICKS memory on every suppression.
     */
    public static final int BRAIN_TRANSPORT_COOLDOWN_TICKS = 100;

    private CopperGolemChestInspectionHandler() {
    }

    /**
     * Suppresses vanilla TransportItemsBetweenContainers and related behaviors
     * during AI takeover so the custom chest-inspection AI starts from a clean state.
     */
    public static void suppressVanillaBrain(CopperGolem golem, ServerLevel level,
                                            boolean stopRunningBehaviors) {
        // A null golem makes the call a no-op.
        if (golem == null) return;

        Brain<CopperGolem> brain = golem.getBrain();
        if (brain == null) return;

        // Stop any running vanilla behaviors — especially TransportItemsBetweenContainers
        // which may be mid-navigation or mid-chest-open.
        if (level != null && (stopRunningBehaviors || !brain.getRunningBehaviors().isEmpty())) {
            // stopAll runs only with a level, and only when forced or when something is actually
            // running. With a null level, running behaviors are left alone, but memories are still
            // cleared below.
            brain.stopAll(level, golem);
        }

        // Runs even when stopAll was skipped, so memories and activities are always reset for a
        // non-null brain.
        suppressBrainMemoriesAndActivities(brain);
    }

    /**
     * Erases the movement and gaze memories, stores the transport cooldown, then empties the
     * active-activity set. Callable on its own when the behaviors should not be stopped.
     */
    public static void suppressBrainMemoriesAndActivities(Brain<CopperGolem> brain) {
        if (brain == null) return;

        // Removing the walk target, look target and path leaves the vanilla navigation with
        // nothing to follow.
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        brain.eraseMemory(MemoryModuleType.LOOK_TARGET);
        brain.eraseMemory(MemoryModuleType.PATH);

        // Temporarily deactivate ALL vanilla brain activities so that behaviors
        // from other activities don't interfere with our custom chest-inspection memory conditions.
        // Set a 100-tick transport item cooldown to prevent
        // TransportItemsBetweenContainers from automatically initiating item swaps.
        brain.setMemory(MemoryModuleType.TRANSPORT_ITEMS_COOLDOWN_TICKS, BRAIN_TRANSPORT_COOLDOWN_TICKS);
        brain.getActiveActivities().clear();
    }


    /**
     * @param distanceSquared Squared distance from the golem to the chest block.
     */
    public static boolean isWithinChestInspectionRange(double distanceSquared) {
        // Inclusive test. An offset of 1 block on x and 1 on z gives 2.0, which counts as arrived;
        // 1.5 and 0.5 give 2.5, which does not.
        return distanceSquared <= CHEST_ARRIVAL_DISTANCE_SQ;
    }


    public static int generateInspectionTicks(RandomGenerator rng) {
        // nextInt's upper bound is exclusive, so adding 1 makes 60 reachable; results lie in
        // 30..60.
        return rng.nextInt(MIN_INSPECTION_TICKS, MAX_INSPECTION_TICKS + 1);
    }


    public static int generateInspectionTicks() {
        // Uses the calling thread's shared random source.
        return generateInspectionTicks(ThreadLocalRandom.current());
    }

    /**
     * @param elapsedTicks   Current tick count since arrival.
     * @param targetDuration Target inspection duration.
     */
    public static boolean isInspectionComplete(int elapsedTicks, int targetDuration) {
        // Inclusive: with a target of 30, the inspection ends on the tick where elapsedTicks
        // reaches 30.
        return elapsedTicks >= targetDuration;
    }


    /**
     * True as soon as any condition fails: golem dead or removed, player dead, disconnected or
     * removed, a different level, an unloaded target chunk, or a timeout. The timeout test is
     * inclusive, so a limit of 200 aborts at tick 200.
     */
    public static boolean shouldAbort(boolean golemAlive, boolean golemRemoved,
                                      boolean playerAlive, boolean playerDisconnected,
                                      boolean playerRemoved, boolean sameLevel,
                                      boolean targetChunkLoaded, int currentGoalTicks,
                                      int maxTimeoutTicks) {
        if (!golemAlive || golemRemoved) {
            return true;
        }
        if (!playerAlive || playerDisconnected || playerRemoved) {
            return true;
        }
        if (!sameLevel) {
            return true;
        }
        if (!targetChunkLoaded) {
            return true;
        }
        if (currentGoalTicks >= maxTimeoutTicks) {
            return true;
        }
        return false;
    }


    /**
     * Small state machine for one golem's lid. Positions are held as Object; closeChestInLevel
     * only uses them when they are BlockPos instances.
     */
    public static class InspectionLifecycle {
        private boolean chestLidOpen = false;
        private Object currentChestPos = null;
        private Object connectedChestPos = null;


        public boolean isChestLidOpen() {
            return chestLidOpen;
        }


        public Object getCurrentChestPos() {
            return currentChestPos;
        }


        public Object getConnectedChestPos() {
            return connectedChestPos;
        }

        /**
         * Set a connected chest position for double-chest lid management.
         *
         * @param connectedChestPos The other half of the double chest, or null for single chests.
         */
        public void setConnectedChestPos(Object connectedChestPos) {
            this.connectedChestPos = connectedChestPos;
        }

        /**
         * Opens the chest lid at the given position.
         */
        public void onArriveAtChest(
                Object pos,
                Runnable openContainer,
                Runnable setGolemGettingItem) {
            // A second arrival while the lid is open is ignored, so neither callback runs twice
            // and the first position is kept.
            if (chestLidOpen) return;
            // The flag is set before the callbacks run, so if one throws, the lifecycle still
            // reports the lid as open.
            chestLidOpen = true;
            currentChestPos = pos;
            // The golem-state callback runs before the container is opened.
            if (setGolemGettingItem != null) {
                setGolemGettingItem.run();
            }
            if (openContainer != null) {
                openContainer.run();
            }
        }

        /**
         * Closes the currently open chest lid and resets state.
         */
        public void closeChest(
                Runnable closeContainer,
                Runnable setGolemIdle) {
            // The close callback runs only if the lid was open. The positions are cleared and the
            // idle callback runs whenever either the flag or a position is held.
            if (!chestLidOpen && currentChestPos == null) return;

            if (chestLidOpen) {
                chestLidOpen = false;
                if (closeContainer != null) {
                    closeContainer.run();
                }
            }
            currentChestPos = null;
            // Cleared together with the current position, so each new arrival must set the partner
            // again; openChestInLevel does this before calling onArriveAtChest.
            connectedChestPos = null;
            if (setGolemIdle != null) {
                setGolemIdle.run();
            }
        }
    }

    /**
     * Opens the chest lid in the level, calling onArriveAtChest with proper callbacks.
     * For doubles, both halves' lids are opened via the container system.
     */
    public static void openChestInLevel(CopperGolem golem, ServerLevel level,
                                        BlockPos pos,
                                        InspectionLifecycle lifecycle) {
        if (golem == null || level == null || pos == null || lifecycle == null) return;
        // Returning here keeps setConnectedChestPos below from overwriting the partner of the
        // chest that is already open.
        if (lifecycle.isChestLidOpen()) return;

        BlockState state = level.getBlockState(pos);
        // Derived from the state read now; null for single chests and for anything that is not a
        // ChestBlock.
        BlockPos otherHalf = getConnectedChestPos(pos, state);
        lifecycle.setConnectedChestPos(otherHalf);

        lifecycle.onArriveAtChest(
                pos,
                () -> {
                    Container container = null;
                    if (state.getBlock() instanceof ChestBlock chestBlock) {
                        // The true flag asks for the container even when the chest is blocked from
                        // opening. For a double chest, this yields the combined container.
                        container = ChestBlock.getContainer(chestBlock, state, level, pos, true);
                    }
                    // Falls back to the block entity for barrels, shulker boxes and other blocks
                    // whose entity is itself a Container.
                    if (container == null) {
                        BlockEntity blockEntity = level.getBlockEntity(pos);
                        if (blockEntity instanceof Container beContainer) {
                            container = beContainer;
                        }
                    }

                    if (container != null) {
                        // Registers the golem as a viewer; the container's open count drives the
                        // lid animation and sound.
                        container.startOpen(golem);
                    } else {
                        // With no container, a block event is sent and the open sound is played
                        // directly.
                        level.blockEvent(pos, state.getBlock(), 1, 1);
                        level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.7F, 1.0F);
                    }
                },
                () -> {
                    // Runs before the open callback (see onArriveAtChest); it records the chest on
                    // the golem and switches it to GETTING_ITEM.
                    golem.setOpenedChestPos(pos);
                    golem.setState(CopperGolemState.GETTING_ITEM);
                });
    }

    /**
     * Closes the chest lid in the level, calling closeChest with proper callbacks.
     * Re-gets the BlockEntity/Container to avoid stale references.
     */
    public static void closeChestInLevel(CopperGolem golem, ServerLevel level,
                                         BlockPos pos,
                                         InspectionLifecycle lifecycle) {
        // level and pos may be null; the lifecycle is still reset and the golem set idle, but no
        // block is touched.
        if (golem == null || lifecycle == null) return;

        // The stored position wins; the pos argument is used only when the lifecycle holds no
        // BlockPos.
        BlockPos targetPos = lifecycle.getCurrentChestPos() instanceof BlockPos bp ? bp : pos;
        // Both positions are read before closeChest resets the lifecycle.
        BlockPos openedOtherHalf = lifecycle.getConnectedChestPos() instanceof BlockPos obp ? obp : null;

        lifecycle.closeChest(
                () -> {
                    // Re-get fresh BlockState and BlockEntity for accurate container references
                    if (targetPos != null && level != null && level.isLoaded(targetPos)) {
                        // The state is fetched again at close time; unloaded positions are skipped
                        // entirely.
                        BlockState state = level.getBlockState(targetPos);
                        Container container = null;
                        if (state.getBlock() instanceof ChestBlock chestBlock) {
                            container = ChestBlock.getContainer(chestBlock, state, level, targetPos, true);
                        }
                        if (container == null) {
                            BlockEntity blockEntity = level.getBlockEntity(targetPos);
                            if (blockEntity instanceof Container beContainer) {
                                container = beContainer;
                            }
                        }

                        if (container != null) {
                            container.stopOpen(golem);
                        } else {
                            // Mirrors the fallback in openChestInLevel, with the close sound.
                            level.blockEvent(targetPos, state.getBlock(), 1, 0);
                            level.playSound(null, targetPos, SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS, 0.7F, 1.0F);
                        }
                    }

                    // Close the other half of a double chest if it was opened
                    if (openedOtherHalf != null && level != null && level.isLoaded(openedOtherHalf)) {
                        // Re-derives which block is joined to targetPos now.
                        BlockPos currentOtherHalf = (targetPos != null && level.isLoaded(targetPos))
                                ? getConnectedChestPos(level, targetPos)
                                : null;
                        // If the stored partner is still joined, the combined container's stopOpen
                        // above already covered it. Only a half that has since come apart gets its
                        // own stopOpen, for example when the opened double became two single
                        // chests.
                        if (!openedOtherHalf.equals(currentOtherHalf)) {
                            BlockEntity otherBlockEntity = level.getBlockEntity(openedOtherHalf);
                            if (otherBlockEntity instanceof Container otherContainer) {
                                otherContainer.stopOpen(golem);
                            }
                        }
                    }
                },
                () -> {
                    // Runs after the close callback; it clears the golem's opened-chest record and
                    // returns it to IDLE.
                    golem.clearOpenedChestPos();
                    golem.setState(CopperGolemState.IDLE);
                });
    }


    /**
     * Accepts a block if its state or block entity looks like a chest, barrel or shulker box. A
     * block entity that is not a Container always disqualifies.
     */
    public static boolean isValidChestContainer(BlockState state, BlockEntity be) {
        if (state == null && be == null) return false;


        if (be != null && !(be instanceof Container)) return false;

        if (state != null) {
            Block block = state.getBlock();

            // Rejected first, so the broader AbstractChestBlock test below cannot accept an ender
            // chest.
            if (block instanceof EnderChestBlock) return false;

            if (block instanceof ChestBlock || block instanceof BarrelBlock
                    || block instanceof ShulkerBoxBlock || block instanceof AbstractChestBlock) {
                return true;
            }

            // The tags catch copper chests and shulker box variants that the class tests miss.
            if (state.is(BlockTags.COPPER_CHESTS)
                    || state.is(BlockTags.SHULKER_BOXES)) {
                return true;
            }

            Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
            // The name check applies only to non-"minecraft" namespaces. "example:oak_chest"
            // passes; "example:ender_chest" fails unless its path also contains "barrel" or
            // "shulker".
            if (blockId != null && !"minecraft".equals(blockId.getNamespace())) {
                // Locale.ROOT keeps the lowercasing independent of the default locale.
                String path = blockId.getPath().toLowerCase(Locale.ROOT);
                if ((path.contains("chest") && !path.contains("ender"))
                        || path.contains("barrel")
                        || path.contains("shulker")) {
                    return true;
                }
            }
        }

        // Reached when the state is null or matched nothing; the decision then rests on the block
        // entity type.
        if (be != null) {
            return be instanceof ChestBlockEntity
                    || be instanceof BarrelBlockEntity
                    || be instanceof ShulkerBoxBlockEntity;
        }

        return false;
    }


    /**
     * Accepts only an unlocked Container whose loot table has already been rolled into its
     * contents.
     */
    public static boolean isContainerAccessible(BlockEntity be) {
        if (!(be instanceof Container)) return false;

        // Locked containers cannot be opened and have no accessible contents
        if (be instanceof BaseContainerBlockEntity base && base.isLocked()) {
            return false;
        }

        // A non-null loot table means the contents have not been generated yet.
        if (be instanceof RandomizableContainer rc && rc.getLootTable() != null) {
            return false;
        }


        return true;
    }


    /**
     * Returns null unless the block is a valid chest container and both it and any double-chest
     * partner are accessible.
     */
    public static Container getContainerAt(Level level, BlockPos pos) {
        if (level == null || pos == null) return null;


        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);

        if (!isValidChestContainer(state, be)) return null;

        if (!isContainerAccessible(be)) return null;

        BlockPos otherHalf = getConnectedChestPos(pos, state);
        if (otherHalf != null) {
            BlockEntity otherBe = level.getBlockEntity(otherHalf);
            // A missing partner block entity does not block access; only one that exists and is
            // inaccessible does.
            if (otherBe != null && !isContainerAccessible(otherBe)) return null;
        }

        if (state.getBlock() instanceof ChestBlock chestBlock) {
            // With false, a blocked chest yields null here, so a chest the golem could not open is
            // treated as unavailable.
            return ChestBlock.getContainer(chestBlock, state, level, pos, false);
        }

        if (state.getBlock() instanceof ShulkerBoxBlock
                && be instanceof ShulkerBoxBlockEntity shulker) {
            // A closed shulker box whose opening space is obstructed returns null. The box is
            // built from the fully opened shape for its facing, then shrunk slightly so that
            // merely touching neighbours does not count as a collision.
            if (shulker.getAnimationStatus() == ShulkerBoxBlockEntity.AnimationStatus.CLOSED
                    && state.hasProperty(ShulkerBoxBlock.FACING)) {
                Direction facing = state.getValue(ShulkerBoxBlock.FACING);
                AABB openBox = Shulker.getProgressDeltaAabb(
                        1.0F, facing, 0.0F, 0.5F,
                        Vec3.atBottomCenterOf(pos)
                ).deflate(1.0E-6);
                if (!level.noCollision(openBox)) return null;
            }
        }


        // Barrels, open shulker boxes and similar containers are returned as their own block
        // entity.
        if (be instanceof Container container) {
            return container;
        }

        return null;
    }

   
    /**
     * Reads the state and delegates; any exception becomes null.
     */
    public static BlockPos getConnectedChestPos(Level level, BlockPos pos) {
        if (level == null || pos == null) return null;
        try {
            BlockState state = level.getBlockState(pos);
            return getConnectedChestPos(pos, state);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a ChestBlock with a TYPE property that is not SINGLE has a partner; everything else
     * returns null.
     */
    public static BlockPos getConnectedChestPos(BlockPos pos, BlockState state) {
        if (pos == null || state == null) return null;

        if (state.getBlock() instanceof ChestBlock)
        {
            if (!state.hasProperty(ChestBlock.TYPE)) return null;
            if (state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
                return null;
            }
            return ChestBlock.getConnectedBlockPos(pos, state);
        }

        return null;
    }
}
