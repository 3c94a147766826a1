/*
 * Drives a copper golem through a per-tick state machine that finds a container holding the
 * requested item, walks to it, opens it for an inspection period, takes up to the requested
 * quantity, carries it to a player and places it in their inventory. FINDING_CHEST picks targets
 * from the golem's chest memory first, then designated chests nearby, then a scan of loaded chunks
 * around the golem. advanceToNextCandidateChest hands targets out one at a time from a queue and
 * skips visited positions. The queue, the visited set and the list of extracted stacks are shared
 * by tick, stop and finish. Both stop and finish close any open chest and drop carried items at
 * the golem, and the whole run is capped at TIMEOUT_TICKS.
 */
package com.valsavel.ai;

import com.valsavel.ValsavelMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.CopperGolemState;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * A goal that instructs a Copper Golem to retrieve a specific item from storage containers
 * and deliver it directly to a player.
 */
public class CopperGolemRetrieveItemGoal extends Goal {

    /**
     * Phases of the tick state machine. FINISHED is terminal: isBaseValid is false once it is set,
     * so canUse and canContinueToUse both fail for this instance afterwards.
     */
    public enum State {
        FINDING_CHEST,
        NAVIGATING_TO_CHEST,
        OPENING_AND_INSPECTING_CHEST,
        NAVIGATING_TO_PLAYER,
        DELIVERING_ITEM,
        FINISHED
    }

    private final CopperGolem golem;
    private final UUID playerUuid;
    /**
     * Cached player, cleared to null by stop and finish. getPlayer looks the player up again by
     * playerUuid when this reference is gone or stale.
     */
    private ServerPlayer player;
    private final Item requestedItem;
    private final int requestedQuantity;
    /**
     * Total count carried. It is only used to rebuild stacks of requestedItem when extractedStacks
     * is empty.
     */
    private int extractedQuantity = 0;
    /**
     * The actual stacks removed from a chest. They take priority over extractedQuantity both when
     * delivering and when dropping.
     */
    private final List<ItemStack> extractedStacks = new ArrayList<>();
    /**
     * Set in start and cleared in stop. canUse applies the empty-hand and IDLE checks only while
     * this is false.
     */
    private boolean running = false;
    private BlockPos currentTargetChestPos;
    /**
     * Chests still to try in this run, consumed front-first by advanceToNextCandidateChest.
     */
    private final Queue<BlockPos> candidateChests = new LinkedList<>();
    /**
     * Chests already tried in this run, including the second half of a double chest. The search
     * and the queue skip them, and start clears them.
     */
    private final Set<BlockPos> visitedChests = new HashSet<>();
    /**
     * Player position at the last repath. A move of more than 1.5 blocks from it (2.25 squared)
     * triggers a new path.
     */
    private Vec3 lastPlayerPos;
    private State state = State.FINDING_CHEST;
    private int tickCounter = 0;
    /**
     * Counts every tick spent navigating toward the current chest. Past 200 the chest is
     * abandoned.
     */
    private int navigationRetryTicks = 0;
    /**
     * Counts ticks where the path is done or not in progress while the golem is still out of
     * range. Past 60 the chest is abandoned.
     */
    private int navigationFailTicks = 0;
    /**
     * Rate limit on repathing toward the player: at most one moveTo per 20 ticks.
     */
    private int repathCooldown = 0;
    private int inspectionTicks = 0;
    /**
     * Replaced for each chest by generateInspectionTicks before inspection starts.
     */
    private int targetInspectionDuration = CopperGolemChestInspectionHandler.MIN_INSPECTION_TICKS;
    /**
     * Tracks the chest lid state across open and close calls. tick reads isChestLidOpen from it to
     * switch the golem into GETTING_ITEM.
     */
    private final CopperGolemChestInspectionHandler.InspectionLifecycle lifecycle = new CopperGolemChestInspectionHandler.InspectionLifecycle();

    /**
     * Hard cap for one run, checked in canContinueToUse and passed to shouldAbort. At 20 ticks per
     * second this is 60 seconds.
     */
    private static final int TIMEOUT_TICKS = 1200;

    /**
     * The quantity is clamped so 0 or a negative request becomes 1. The UUID is kept separately so
     * the player can be found again after the reference goes stale.
     */
    public CopperGolemRetrieveItemGoal(CopperGolem golem, ServerPlayer player, Item requestedItem, int requestedQuantity) {
        this.golem = golem;
        this.player = player;
        this.playerUuid = player != null ? player.getUUID() : null;
        this.requestedItem = requestedItem;
        this.requestedQuantity = Math.max(1, requestedQuantity);
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Returns the cached player while it is connected and not removed. Otherwise it looks the UUID
     * up in the server player list, and callers still check the result for null and liveness.
     */
    private ServerPlayer getPlayer(ServerLevel level) {
        if (this.player != null && !this.player.hasDisconnected() && !this.player.isRemoved()) {
            return this.player;
        }
        if (this.playerUuid != null && level != null && level.getServer() != null) {
            this.player = level.getServer().getPlayerList().getPlayer(this.playerUuid);
        }
        return this.player;
    }

    /**
     * Forces tick to run every game tick, so every counter here counts single ticks.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    /**
     * Shared validity check: the run is not finished, the golem is alive and not oxidized, and the
     * player is present, alive, connected and in the same level as the golem.
     */
    private boolean isBaseValid() {
        ServerLevel sl = this.golem.level() instanceof ServerLevel l ? l : null;
        ServerPlayer p = this.getPlayer(sl);
        return this.state != State.FINISHED && this.golem.isAlive() && !this.golem.isRemoved()
                && this.golem.getWeatherState() != WeatheringCopper.WeatherState.OXIDIZED
                && p != null && p.isAlive() && !p.hasDisconnected()
                && !p.isRemoved()
                && this.golem.level() == p.level();
    }

    /**
     * The first start needs an empty main hand and an IDLE golem. Once running, only the base
     * checks apply, so the golem's own GETTING_ITEM state does not end the goal.
     */
    @Override
    public boolean canUse() {
        if (!this.isBaseValid()) {
            return false;
        }
        if (!this.running) {
            return this.golem.getMainHandItem().isEmpty() && this.golem.getState() == CopperGolemState.IDLE;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return this.isBaseValid() && this.tickCounter < TIMEOUT_TICKS;
    }

    /**
     * Resets all per-run state, then calls suppressVanillaBrain with true. tick calls it with
     * false on every tick.
     */
    @Override
    public void start() {
        this.running = true;
        this.tickCounter = 0;
        this.extractedQuantity = 0;
        this.extractedStacks.clear();
        this.state = State.FINDING_CHEST;
        this.candidateChests.clear();
        this.visitedChests.clear();
        this.currentTargetChestPos = null;
        this.repathCooldown = 0;

        if (this.golem.level() instanceof ServerLevel serverLevel) {
            CopperGolemChestInspectionHandler.suppressVanillaBrain(this.golem, serverLevel, true);
        }
        this.golem.clearOpenedChestPos();
        this.golem.setState(CopperGolemState.IDLE);
        this.golem.setSprinting(true);
    }

    /**
     * Does the same cleanup as finish, plus stopping navigation and clearing running. The chest is
     * closed before the carried items are dropped.
     */
    @Override
    public void stop() {
        this.running = false;
        this.golem.getNavigation().stop();
        this.golem.setSprinting(false);

        ServerLevel serverLevel = this.golem.level() instanceof ServerLevel sl ? sl : null;
        if (serverLevel != null) {
            CopperGolemChestInspectionHandler.closeChestInLevel(this.golem, serverLevel, this.currentTargetChestPos, this.lifecycle);
        }

        this.dropExtractedItems(serverLevel);

        this.golem.clearOpenedChestPos();
        this.golem.setState(CopperGolemState.IDLE);
        this.player = null;
        this.state = State.FINISHED;
    }

    /**
     * The hand item is only a copy of the first extracted stack, so it is cleared rather than
     * dropped; dropping it as well would add an extra stack. Without a server level the carried
     * items are discarded.
     */
    private void dropExtractedItems(ServerLevel serverLevel) {
        this.golem.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        if (serverLevel != null) {
            if (!this.extractedStacks.isEmpty()) {
                for (ItemStack stack : this.extractedStacks) {
                    if (!stack.isEmpty()) {
                        this.golem.spawnAtLocation(serverLevel, stack.copy());
                    }
                }
                this.extractedStacks.clear();
                this.extractedQuantity = 0;
            } else if (this.extractedQuantity > 0) {
                // Rebuilds full stacks from the count. For example, 100 items with a max stack of
                // 64 drop as 64 and then 36.
                int dropRemaining = this.extractedQuantity;
                while (dropRemaining > 0) {
                    int stackCount = Math.min(dropRemaining, this.requestedItem.getDefaultMaxStackSize());
                    this.golem.spawnAtLocation(serverLevel, new ItemStack(this.requestedItem, stackCount));
                    dropRemaining -= stackCount;
                }
                this.extractedQuantity = 0;
            }
        } else {
            this.extractedStacks.clear();
            this.extractedQuantity = 0;
        }
    }

    @Override
    public void tick() {
        // The counter is incremented before the abort check, so shouldAbort sees this tick's
        // count.
        this.tickCounter++;

        if (!(this.golem.level() instanceof ServerLevel serverLevel)) {
            this.finish();
            return;
        }

        CopperGolemChestInspectionHandler.suppressVanillaBrain(this.golem, serverLevel, false);
        ServerPlayer p = this.getPlayer(serverLevel);
        // An unloaded chunk only aborts the goal while a chest is still the target. With no
        // target, or on the way to the player and during delivery, it is treated as loaded.
        boolean targetChunkLoaded = this.currentTargetChestPos == null
                || this.state == State.NAVIGATING_TO_PLAYER || this.state == State.DELIVERING_ITEM
                || serverLevel.isLoaded(this.currentTargetChestPos);
        // Any abort goes through finish, so items taken from a chest are dropped at the golem
        // instead of vanishing.
        if (p == null || CopperGolemChestInspectionHandler.shouldAbort(this.golem.isAlive(), this.golem.isRemoved(),
                p.isAlive(), p.hasDisconnected(), p.isRemoved(),
                this.golem.level() == p.level(), targetChunkLoaded, this.tickCounter, TIMEOUT_TICKS)) {
            this.finish();
            return;
        }

        switch (this.state) {
            case FINDING_CHEST -> {
                BlockPos golemPos = this.golem.blockPosition();

                // Remembered chests are tried before any search. The same 1600.0 value is passed
                // here as to getDesignatedChestsNearby.
                BlockPos remembered = CopperGolemChestMemory.findRememberedChest(
                        serverLevel, this.golem.getUUID(), this.requestedItem, golemPos,
                        serverLevel.getGameTime(), this.golem.getWeatherState(), 1600.0);
                // A remembered chest is used only if it is unvisited, loaded and still gives a
                // container. If it is no longer a valid chest container, it is removed from the
                // designated list, from this golem's memory and from every golem's memory.
                if (remembered != null && !visitedChests.contains(remembered)
                        && serverLevel.isLoaded(remembered)) {
                    Container rememberedContainer = CopperGolemChestInspectionHandler.getContainerAt(serverLevel, remembered);
                    if (rememberedContainer != null) {
                        this.currentTargetChestPos = remembered;
                        this.state = State.NAVIGATING_TO_CHEST;
                        this.navigationFailTicks = 0;
                        this.navigationRetryTicks = 0;
                        this.golem.setSprinting(true);
                        this.golem.getNavigation().moveTo(this.currentTargetChestPos.getX() + 0.5, this.currentTargetChestPos.getY(), this.currentTargetChestPos.getZ() + 0.5, CopperGolemChestInspectionHandler.SPRINT_SPEED_MODIFIER);
                        // The target is set and the path started; the next tick continues in
                        // NAVIGATING_TO_CHEST.
                        return;
                    } else {
                        if (!CopperGolemChestInspectionHandler.isValidChestContainer(serverLevel.getBlockState(remembered), serverLevel.getBlockEntity(remembered))) {
                            DesignatedChestManager.removeChest(serverLevel, remembered);
                            CopperGolemChestMemory.forget(serverLevel, this.golem.getUUID(), remembered);
                            CopperGolemChestMemory.forgetChestForAllGolems(serverLevel, remembered);
                        }
                    }
                }

                // Designated chests are kept in the order the manager returns them, unsorted. Any
                // valid one replaces the whole queue and skips the block scan.
                List<BlockPos> designatedNearby = DesignatedChestManager.getDesignatedChestsNearby(serverLevel, golemPos, 1600.0);
                List<BlockPos> validDesignated = new ArrayList<>();
                for (BlockPos chestPos : designatedNearby) {
                    if (!visitedChests.contains(chestPos) && serverLevel.isLoaded(chestPos)
                            && CopperGolemChestInspectionHandler.getContainerAt(serverLevel, chestPos) != null) {
                        validDesignated.add(chestPos);
                    }
                }

                if (!validDesignated.isEmpty()) {
                    this.candidateChests.clear();
                    this.candidateChests.addAll(validDesignated);
                    this.advanceToNextCandidateChest();
                    return;
                }

                // Fallback scan of a box 16 blocks out horizontally and 6 blocks vertically around
                // the golem.
                List<BlockPos> found = new ArrayList<>();
                int radiusH = 16;
                int radiusV = 6;

                // Block coordinates become chunk coordinates with an arithmetic shift, which
                // rounds down for negatives. For golem x = 5 this gives (5-16)>>4 = -1 and
                // (5+16)>>4 = 1, so chunk columns -1 to 1 are read.
                int minCX = (golemPos.getX() - radiusH) >> 4;
                int maxCX = (golemPos.getX() + radiusH) >> 4;
                int minCZ = (golemPos.getZ() - radiusH) >> 4;
                int maxCZ = (golemPos.getZ() + radiusH) >> 4;

                for (int cx = minCX; cx <= maxCX; cx++) {
                    for (int cz = minCZ; cz <= maxCZ; cz++) {
                        // getChunkNow returns only chunks already loaded, so this scan never loads
                        // chunks. A missing chunk is simply skipped.
                        LevelChunk chunk = serverLevel.getChunkSource().getChunkNow(cx, cz);
                        if (chunk == null) {
                            continue;
                        }
                        Map<BlockPos, BlockEntity> blockEntities = chunk.getBlockEntities();
                        if (blockEntities.isEmpty()) {
                            continue;
                        }
                        // Iterates over a copy of the entries so the checks below do not walk the
                        // chunk's live map.
                        for (Map.Entry<BlockPos, BlockEntity> entry : new ArrayList<>(blockEntities.entrySet())) {
                            BlockPos checkPos = entry.getKey();
                            BlockEntity be = entry.getValue();
                            if (Math.abs(checkPos.getX() - golemPos.getX()) <= radiusH
                                    && Math.abs(checkPos.getY() - golemPos.getY()) <= radiusV
                                    && Math.abs(checkPos.getZ() - golemPos.getZ()) <= radiusH) {
                                if (!visitedChests.contains(checkPos) && CopperGolemChestInspectionHandler.isValidChestContainer(chunk.getBlockState(checkPos), be)
                                        && CopperGolemChestInspectionHandler.isContainerAccessible(be)
                                        && CopperGolemChestInspectionHandler.getContainerAt(serverLevel, checkPos) != null) {
                                    // Stores an immutable copy so the queued position cannot
                                    // change afterwards.
                                    found.add(checkPos.immutable());
                                }
                            }
                        }
                    }
                }

                // This also ends a run where every chest in range has already been visited without
                // yielding the item, because visited chests are excluded from the scan.
                if (found.isEmpty()) {
                    serverLevel.playSound(null, this.golem.blockPosition(), SoundEvents.COPPER_GOLEM_ITEM_NO_GET, SoundSource.NEUTRAL, 1.0f, 1.0f);
                    this.golem.getInteractionGetNoItemAnimationState().start(this.golem.tickCount);
                    p.sendSystemMessage(Component.translatable("chat.valsavel.item_not_found", new ItemStack(this.requestedItem).getHoverName()));
                    this.finish();
                    return;
                }

                // Nearest first, by squared distance from the golem's position at scan time.
                found.sort(Comparator.comparingDouble(chestPos -> golemPos.distSqr(chestPos)));
                this.candidateChests.clear();
                this.candidateChests.addAll(found);
                this.advanceToNextCandidateChest();
            }
            case NAVIGATING_TO_CHEST -> {
                if (this.currentTargetChestPos == null) {
                    this.state = State.FINDING_CHEST;
                    return;
                }

                this.navigationRetryTicks++;
                // Repaths when the path has ended, and also every 40 ticks if navigation reports
                // it is stuck.
                if (this.golem.getNavigation().isDone() || (this.navigationRetryTicks % 40 == 0 && this.golem.getNavigation().isStuck())) {
                    this.golem.setSprinting(true);
                    this.golem.getNavigation().moveTo(this.currentTargetChestPos.getX() + 0.5, this.currentTargetChestPos.getY(), this.currentTargetChestPos.getZ() + 0.5, CopperGolemChestInspectionHandler.SPRINT_SPEED_MODIFIER);
                }
                this.golem.getLookControl().setLookAt(this.currentTargetChestPos.getX() + 0.5, this.currentTargetChestPos.getY() + 0.5, this.currentTargetChestPos.getZ() + 0.5);

                double distSq = this.golem.distanceToSqr(Vec3.atCenterOf(this.currentTargetChestPos));
                // Arrival is being in inspection range, or the path having ended within about 1.73
                // blocks (squared distance 3).
                if (CopperGolemChestInspectionHandler.isWithinChestInspectionRange(distSq) || (this.golem.getNavigation().isDone() && distSq <= 3.0)) {
                    this.golem.getNavigation().stop();
                    this.golem.setSprinting(false);
                    Container container = CopperGolemChestInspectionHandler.getContainerAt(serverLevel, this.currentTargetChestPos);
                    // A chest that gives no container is skipped. It is purged from the designated
                    // list and from memory only if the block is no longer a valid chest container.
                    if (container == null) {
                        if (!CopperGolemChestInspectionHandler.isValidChestContainer(serverLevel.getBlockState(this.currentTargetChestPos), serverLevel.getBlockEntity(this.currentTargetChestPos))) {
                            DesignatedChestManager.removeChest(serverLevel, this.currentTargetChestPos);
                            CopperGolemChestMemory.forget(serverLevel, this.golem.getUUID(), this.currentTargetChestPos);
                            CopperGolemChestMemory.forgetChestForAllGolems(serverLevel, this.currentTargetChestPos);
                        }
                        this.visitedChests.add(this.currentTargetChestPos);
                        this.advanceToNextCandidateChest();
                        return;
                    }

                    // Opening happens once, here, on the transition. The random duration is fixed
                    // for this chest.
                    this.state = State.OPENING_AND_INSPECTING_CHEST;
                    this.inspectionTicks = 0;
                    this.targetInspectionDuration = CopperGolemChestInspectionHandler.generateInspectionTicks();
                    this.navigationFailTicks = 0;
                    CopperGolemChestInspectionHandler.openChestInLevel(this.golem, serverLevel, this.currentTargetChestPos, this.lifecycle);
                } else {
                    // Only ticks without an active path count toward the 60-tick failure limit.
                    // The 200-tick total limit applies regardless.
                    if (this.golem.getNavigation().isDone() || !this.golem.getNavigation().isInProgress()) {
                        this.navigationFailTicks++;
                    }

                    if (this.navigationFailTicks > 60 || this.navigationRetryTicks > 200) {
                        this.visitedChests.add(this.currentTargetChestPos);
                        this.advanceToNextCandidateChest();
                    }
                }
            }
            case OPENING_AND_INSPECTING_CHEST -> {
                if (this.currentTargetChestPos == null) {
                    this.state = State.FINDING_CHEST;
                    return;
                }

                this.inspectionTicks++;
                this.golem.setSprinting(false);

                // GETTING_ITEM is set only after the lifecycle reports the lid open, and only if
                // the golem is not already in that state.
                if (this.lifecycle.isChestLidOpen()) {
                    this.golem.setOpenedChestPos(this.currentTargetChestPos);
                    if (this.golem.getState() != CopperGolemState.GETTING_ITEM) {
                        this.golem.setState(CopperGolemState.GETTING_ITEM);
                    }
                }
                this.golem.getLookControl().setLookAt(this.currentTargetChestPos.getX() + 0.5, this.currentTargetChestPos.getY() + 0.5, this.currentTargetChestPos.getZ() + 0.5);

                double inspectDistSq = this.golem.distanceToSqr(Vec3.atCenterOf(this.currentTargetChestPos));
                // Pulls the golem back within 2 blocks (squared distance 4) at normal speed if it
                // drifted during inspection.
                if (inspectDistSq > 4.0) {
                    this.golem.getNavigation().moveTo(this.currentTargetChestPos.getX() + 0.5, this.currentTargetChestPos.getY(), this.currentTargetChestPos.getZ() + 0.5, 1.0);
                } else {
                    this.golem.getNavigation().stop();
                }

                if (CopperGolemChestInspectionHandler.isInspectionComplete(this.inspectionTicks, this.targetInspectionDuration)) {
                    // The container is fetched again at completion because the chest may have been
                    // broken during inspection. The chest counts as visited whatever the outcome.
                    Container container = CopperGolemChestInspectionHandler.getContainerAt(serverLevel, this.currentTargetChestPos);
                    this.visitedChests.add(this.currentTargetChestPos);

                    if (container != null) {
                        // The other half of a double chest shares the container, so it is marked
                        // visited and dropped from the queue to avoid inspecting it twice.
                        BlockPos otherHalf = CopperGolemChestInspectionHandler.getConnectedChestPos(serverLevel, this.currentTargetChestPos);
                        if (otherHalf != null) {
                            this.visitedChests.add(otherHalf);
                            this.candidateChests.remove(otherHalf);
                        }

                        List<ItemStack> newlyExtracted = extractAndRemember(serverLevel, this.golem.getUUID(), this.currentTargetChestPos, otherHalf, container, this.requestedItem, this.requestedQuantity, serverLevel.getGameTime());
                        // The golem heads to the player after the first chest that yields
                        // anything, even if it holds fewer than requested. DELIVERING_ITEM reports
                        // the shortfall.
                        if (!newlyExtracted.isEmpty()) {
                            this.extractedStacks.clear();
                            this.extractedStacks.addAll(newlyExtracted);
                            int totalExtracted = 0;
                            for (ItemStack s : newlyExtracted) {
                                totalExtracted += s.getCount();
                            }
                            this.extractedQuantity = totalExtracted;
                            // The hand shows a copy of the first stack only; the real items stay
                            // in extractedStacks.
                            ItemStack carried = newlyExtracted.getFirst().copy();
                            this.golem.setItemInHand(InteractionHand.MAIN_HAND, carried);
                            serverLevel.playSound(null, this.golem.blockPosition(), SoundEvents.COPPER_GOLEM_ITEM_GET, SoundSource.NEUTRAL, 1.0f, 1.0f);

                            CopperGolemChestInspectionHandler.closeChestInLevel(this.golem, serverLevel, this.currentTargetChestPos, this.lifecycle);
                            this.navigationRetryTicks = 0;
                            this.lastPlayerPos = p.position();
                            // Starts the player path now and blocks another repath for 20 ticks.
                            this.repathCooldown = 20;
                            this.state = State.NAVIGATING_TO_PLAYER;
                            this.golem.setSprinting(true);
                            this.golem.getNavigation().moveTo(p, CopperGolemChestInspectionHandler.SPRINT_SPEED_MODIFIER);
                            // Returning here skips the close, no-get sound and advance below,
                            // which apply only when nothing was taken.
                            return;
                        }
                    } else {
                        if (!CopperGolemChestInspectionHandler.isValidChestContainer(serverLevel.getBlockState(this.currentTargetChestPos), serverLevel.getBlockEntity(this.currentTargetChestPos))) {
                            DesignatedChestManager.removeChest(serverLevel, this.currentTargetChestPos);
                            CopperGolemChestMemory.forget(serverLevel, this.golem.getUUID(), this.currentTargetChestPos);
                            CopperGolemChestMemory.forgetChestForAllGolems(serverLevel, this.currentTargetChestPos);
                        }
                    }

                    // Reached when nothing was extracted or the container was gone. The chest is
                    // closed before moving on to the next candidate.
                    CopperGolemChestInspectionHandler.closeChestInLevel(this.golem, serverLevel, this.currentTargetChestPos, this.lifecycle);
                    serverLevel.playSound(null, this.golem.blockPosition(), SoundEvents.COPPER_GOLEM_ITEM_NO_GET, SoundSource.NEUTRAL, 1.0f, 1.0f);
                    this.advanceToNextCandidateChest();
                }
            }
            case NAVIGATING_TO_PLAYER -> {
                this.navigationRetryTicks++;
                if (this.repathCooldown > 0) {
                    this.repathCooldown--;
                }
                // A null lastPlayerPos counts as moved, which forces a repath once the cooldown
                // allows it.
                boolean playerMoved = this.lastPlayerPos == null || p.distanceToSqr(this.lastPlayerPos) > 2.25;
                if ((this.golem.getNavigation().isDone() || playerMoved) && this.repathCooldown <= 0) {
                    this.golem.setSprinting(true);
                    this.golem.getNavigation().moveTo(p, CopperGolemChestInspectionHandler.SPRINT_SPEED_MODIFIER);
                    this.lastPlayerPos = p.position();
                    this.repathCooldown = 20;
                }
                this.golem.getLookControl().setLookAt(p, 30.0f, 30.0f);

                // Hand-off starts within about 2.45 blocks (squared distance 6). DELIVERING_ITEM
                // then finishes in a single tick.
                if (this.golem.distanceToSqr(p) <= 6.0) {
                    this.golem.getNavigation().stop();
                    this.state = State.DELIVERING_ITEM;
                }
            }
            case DELIVERING_ITEM -> {
                this.golem.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

                // Captured before the fields are cleared, for the shortfall check below.
                int delivered = this.extractedQuantity;

                if (!this.extractedStacks.isEmpty()) {
                    for (ItemStack extractedStack : this.extractedStacks) {
                        if (!extractedStack.isEmpty()) {
                            ItemStack toGive = extractedStack.copy();
                            deliverStackToInventory(p.getInventory(), toGive);
                            // Whatever did not fit in the inventory is dropped at the player's
                            // position rather than at the golem.
                            if (!toGive.isEmpty()) {
                                p.spawnAtLocation(serverLevel, toGive);
                            }
                        }
                    }
                    this.extractedStacks.clear();
                } else {
                    int deliveryRemaining = this.extractedQuantity;
                    while (deliveryRemaining > 0) {
                        int stackCount = Math.min(deliveryRemaining, this.requestedItem.getDefaultMaxStackSize());
                        ItemStack stack = new ItemStack(this.requestedItem, stackCount);
                        deliverStackToInventory(p.getInventory(), stack);
                        if (!stack.isEmpty()) {
                            p.spawnAtLocation(serverLevel, stack);
                        }
                        deliveryRemaining -= stackCount;
                    }
                }
                // Zeroing here, and clearing the stacks above, leaves nothing for finish to drop
                // again.
                this.extractedQuantity = 0;

                this.golem.setSprinting(false);
                this.golem.clearOpenedChestPos();
                this.golem.setState(CopperGolemState.IDLE);
                serverLevel.playSound(null, this.golem.blockPosition(), SoundEvents.COPPER_GOLEM_ITEM_DROP, SoundSource.NEUTRAL, 1.0f, 1.0f);
                serverLevel.playSound(null, p.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5f, 1.0f);

                // For example, a request for 10 with 4 delivered sends the insufficient-chest
                // message with 4.
                if (delivered < this.requestedQuantity) {
                    p.sendSystemMessage(Component.translatable("chat.valsavel.insufficient_chest", delivered, new ItemStack(this.requestedItem).getHoverName()));
                }
                this.finish();
            }
            // If tick is still called after the run ended, finish runs its cleanup again.
            case FINISHED -> this.finish();
        }
    }

    /**
     * Inserts an ItemStack into player inventory respecting standard item stacking rules.
     */
    public static void deliverStackToInventory(Inventory inventory, ItemStack stack) {
        // On return the stack holds whatever could not be placed, and callers drop that remainder.
        if (inventory == null || stack == null || stack.isEmpty()) {
            return;
        }

        while (!stack.isEmpty()) {
            // 1. Try to find a slot where the item can stack
            int slot = inventory.getSlotWithRemainingSpace(stack);

            // 2. If no stackable slot exists, find an empty free slot
            if (slot == -1) {
                slot = inventory.getFreeSlot();
            }

            // 3. If no slots available at all, break
            if (slot == -1) {
                break;
            }

            // 4. Move items into the slot up to the max count limit
            int space = stack.getMaxStackSize() - inventory.getItem(slot).getCount();
            // Space is the stack's max size minus what the slot already holds. For example, max 64
            // with 50 in the slot splits off 14.
            if (space <= 0) {
                break;
            }

            ItemStack splitStack = stack.split(space);
            boolean added = inventory.add(slot, splitStack);

            if (!added || !splitStack.isEmpty()) {
                // If it failed to place fully, keep the remainder in our stack and break to avoid infinite loops
                stack.grow(splitStack.getCount());
                break;
            }
        }
    }

    /**
     * Extracts items from a storage container and notifies the chest memory manager.
     */
    public static List<ItemStack> extractAndRemember(ServerLevel level, UUID golemUuid, BlockPos chestPos, BlockPos otherHalfPos, Container container, Item requestedItem, int requestedQuantity, long gameTime) {
        // Memory is updated even when nothing was extracted. Both halves of a double chest are
        // recorded with the same container contents.
        List<ItemStack> extracted = extractFromContainer(container, requestedItem, requestedQuantity);
        CopperGolemChestMemory.remember(level, golemUuid, chestPos, container, gameTime);
        if (otherHalfPos != null) {
            CopperGolemChestMemory.remember(level, golemUuid, otherHalfPos, container, gameTime);
        }
        return extracted;
    }

    /**
     * Retrieves the desired item quantity from a vanilla or modded Container.
     */
    public static List<ItemStack> extractFromContainer(Container container, Item requestedItem, int requestedQuantity) {
        List<ItemStack> extracted = new ArrayList<>();
        // Returns an empty list for a null container, null item, non-positive quantity or empty
        // container. Callers treat an empty result as nothing found.
        if (container == null || requestedItem == null || requestedQuantity <= 0 || container.isEmpty()) {
            return extracted;
        }

        int remaining = requestedQuantity;
        int containerSize = container.getContainerSize();
        // Slots are read in index order, each taking at most what is still needed. For a request
        // of 20 with 12 in slot 0 and 30 in slot 3, this returns stacks of 12 and 8.
        for (int slot = 0; slot < containerSize && remaining > 0; slot++) {
            ItemStack slotStack = container.getItem(slot);
            if (slotStack.isEmpty() || !slotStack.is(requestedItem)) {
                continue;
            }
            int take = Math.min(remaining, slotStack.getCount());
            try {
                ItemStack removed = container.removeItem(slot, take);
                if (removed != null && !removed.isEmpty()) {
                    extracted.add(removed.copy());
                    remaining -= removed.getCount();
                }
            } catch (Exception e) {
                ValsavelMod.LOGGER.warn("Failed to extract item from container slot {}: {}", slot, e.getMessage());
            }
        }
        // Marks the container changed only when something was actually removed.
        if (!extracted.isEmpty()) {
            container.setChanged();
        }
        return extracted;
    }

    /**
     * Discards queued entries that were visited since they were queued. With the queue empty,
     * state returns to FINDING_CHEST and the search runs again next tick.
     */
    private void advanceToNextCandidateChest() {
        this.currentTargetChestPos = null;
        while (!this.candidateChests.isEmpty()) {
            BlockPos next = this.candidateChests.poll();
            if (next != null && !this.visitedChests.contains(next)) {
                this.currentTargetChestPos = next;
                break;
            }
        }
        // Both navigation counters reset so the next chest gets its own 60 and 200 tick limits.
        this.navigationFailTicks = 0;
        this.navigationRetryTicks = 0;
        if (this.currentTargetChestPos != null) {
            this.state = State.NAVIGATING_TO_CHEST;
            this.golem.setSprinting(true);
            this.golem.getNavigation().moveTo(this.currentTargetChestPos.getX() + 0.5, this.currentTargetChestPos.getY(), this.currentTargetChestPos.getZ() + 0.5, CopperGolemChestInspectionHandler.SPRINT_SPEED_MODIFIER);
        } else {
            this.state = State.FINDING_CHEST;
        }
    }

    /**
     * Cleanup when the run ends from inside tick. Setting FINISHED makes isBaseValid fail, so
     * canContinueToUse ends the goal and stop runs next.
     */
    private void finish() {
        this.golem.setSprinting(false);
        ServerLevel serverLevel = this.golem.level() instanceof ServerLevel sl ? sl : null;
        if (serverLevel != null) {
            CopperGolemChestInspectionHandler.closeChestInLevel(this.golem, serverLevel, this.currentTargetChestPos, this.lifecycle);
        }
        this.dropExtractedItems(serverLevel);
        this.golem.clearOpenedChestPos();
        this.golem.setState(CopperGolemState.IDLE);
        this.player = null;
        this.state = State.FINISHED;
    }

    public State getState() {
        return this.state;
    }

    /**
     * Read-only view that follows later changes to the list.
     */
    public List<ItemStack> getExtractedStacks() {
        return Collections.unmodifiableList(this.extractedStacks);
    }

    public int getExtractedQuantity() {
        return this.extractedQuantity;
    }
}
