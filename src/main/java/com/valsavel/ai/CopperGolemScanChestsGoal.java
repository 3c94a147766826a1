/*
 * Drives a copper golem to nearby designated chests that it has forgotten or never seen, opens
 * each one for a random time, and records the contents in chest memory. canUse checks the golem's
 * condition and whether any such chest exists, and stores a 40-tick cooldown in nextCheckTick when
 * there is none. start builds a queue ordered nearest-first, and tick runs a small state machine:
 * navigate, inspect, then advance to the next queued chest. finish and stop both close any chest
 * this goal opened and return the golem to its idle state. Designation and memory live in
 * DesignatedChestManager and CopperGolemChestMemory, so a chest purged here also disappears for
 * every other golem.
 */
package com.valsavel.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.CopperGolemState;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.phys.Vec3;

public class CopperGolemScanChestsGoal extends Goal {
    /**
     * Search radius in blocks; the squared form below (1024) is what distance checks use, which
     * avoids square roots.
     */
    public static final double SCAN_VICINITY_RADIUS = 32.0D;
    public static final double SCAN_VICINITY_RADIUS_SQ = SCAN_VICINITY_RADIUS * SCAN_VICINITY_RADIUS;
    public static final double SCAN_SPEED_MODIFIER = 1.0D;

    /**
     * canContinueToUse ends the goal once tickCounter reaches this, which is two minutes at the
     * standard 20 ticks per second.
     */
    private static final int TIMEOUT_TICKS = 2400;

    /**
     * IDLE is the state before start and after stop; FINISHED is set by finish; canContinueToUse
     * treats both as "not running".
     */
    public enum State { IDLE, NAVIGATING_TO_CHEST, INSPECTING_CHEST, FINISHED }

    private final CopperGolem golem;
    /**
     * Filled in start from nearest to farthest; inspecting one half of a double chest removes the
     * other half from it.
     */
    private final Queue<BlockPos> chestsToScan = new LinkedList<>();
    private BlockPos currentTargetChestPos;
    private State state = State.IDLE;
    private int tickCounter = 0;
    private int navigationRetryTicks = 0;
    private int navigationFailTicks = 0;
    private int inspectionTicks = 0;
    private int targetInspectionDuration = CopperGolemChestInspectionHandler.MIN_INSPECTION_TICKS;
    /**
     * Value of golem.tickCount before which canUse refuses to run; stop, finish and empty scans
     * each push it 40 ticks ahead.
     */
    private int nextCheckTick = 0;
    /**
     * One lifecycle object is shared by every open and close call, and its isChestLidOpen result
     * decides when the golem switches to GETTING_ITEM.
     */
    private final CopperGolemChestInspectionHandler.InspectionLifecycle lifecycle =
            new CopperGolemChestInspectionHandler.InspectionLifecycle();

    public CopperGolemScanChestsGoal(CopperGolem golem) {
        this.golem = golem;
        // Claiming MOVE and LOOK keeps the goal selector from running another goal that needs
        // those controls at the same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public boolean canUse() {
        if (!golem.isAlive() || golem.isRemoved()) return false;
        if (!(golem.level() instanceof ServerLevel serverLevel)) return false;
        // Only an idle golem with an empty main hand qualifies, and oxidized golems are excluded
        // on the next line.
        if (golem.getState() != CopperGolemState.IDLE
                || !golem.getMainHandItem().isEmpty()) return false;
        if (golem.getWeatherState() == WeatheringCopper.WeatherState.OXIDIZED) return false;
        if (golem.tickCount < this.nextCheckTick) return false;

        BlockPos golemPos = golem.blockPosition();
        List<BlockPos> designated = DesignatedChestManager.getDesignatedChestsNearby(
                serverLevel, golemPos, SCAN_VICINITY_RADIUS_SQ);
        if (designated.isEmpty()) {
            // Example: if tickCount is 1000 and nothing is designated nearby, canUse returns false
            // without querying until tick 1040.
            this.nextCheckTick = golem.tickCount + 40;
            return false;
        }

        // Mevcut oyun zamaninda unutulmus veya bilinmeyen sandiklari getir
        List<BlockPos> forgotten = CopperGolemChestMemory.getForgottenOrUnknownChests(
                serverLevel, golem.getUUID(), designated, serverLevel.getGameTime(), golem.getWeatherState()
        );

        // Aranacak gecerli sandik var mi filtrele
        List<BlockPos> scannable = filterScannableChests(serverLevel, forgotten);

        // Chests that exist but are all remembered, unloaded or invalid also trigger the 40-tick
        // cooldown.
        if (scannable.isEmpty()) {
            this.nextCheckTick = golem.tickCount + 40;
            return false;
        }

        // canUse stores none of the lists it builds, so start repeats the same queries.
        return true;
    }

    /**
     * Keeps candidates in their given order. Positions in unloaded chunks are skipped but stay
     * designated. A loaded position whose block no longer passes the chest check is removed from
     * designation and from every golem's memory. A position is kept only when getContainerAt
     * returns a container. Null or empty input yields an immutable empty list.
     */
    private List<BlockPos> filterScannableChests(ServerLevel serverLevel, List<BlockPos> candidates) {
        if (candidates == null || candidates.isEmpty()) return Collections.emptyList();
        List<BlockPos> scannable = new ArrayList<>();
        for (BlockPos pos : candidates) {
            if (!serverLevel.isLoaded(pos)) continue;

            if (!CopperGolemChestInspectionHandler.isValidChestContainer(
                    serverLevel.getBlockState(pos), serverLevel.getBlockEntity(pos))) {
                DesignatedChestManager.removeChest(serverLevel, pos);
                CopperGolemChestMemory.forgetChestForAllGolems(serverLevel, pos);
                continue;
            }

            if (CopperGolemChestInspectionHandler.getContainerAt(serverLevel, pos) != null) {
                scannable.add(pos);
            }
        }
        return scannable;
    }

    @Override
    public boolean canContinueToUse() {
        return this.state != State.IDLE && this.state != State.FINISHED
                && golem.isAlive() && !golem.isRemoved()
                && golem.getWeatherState() != WeatheringCopper.WeatherState.OXIDIZED
                && this.tickCounter < TIMEOUT_TICKS;
    }

    @Override
    public void start() {
        // Clears leftovers from a previous run so the timeout and the queue start fresh.
        this.tickCounter = 0;
        this.chestsToScan.clear();
        this.currentTargetChestPos = null;
        this.state = State.IDLE;

        if (!(golem.level() instanceof ServerLevel serverLevel)) {
            finish();
            return;
        }

        // start passes true here once; tick passes false on every tick.
        CopperGolemChestInspectionHandler.suppressVanillaBrain(golem, serverLevel, true);

        BlockPos golemPos = golem.blockPosition();
        List<BlockPos> designated = DesignatedChestManager.getDesignatedChestsNearby(
                serverLevel, golemPos, SCAN_VICINITY_RADIUS_SQ);
        List<BlockPos> forgotten = CopperGolemChestMemory.getForgottenOrUnknownChests(
                serverLevel, golem.getUUID(), designated, serverLevel.getGameTime(), golem.getWeatherState()
        );

        List<BlockPos> scannable = filterScannableChests(serverLevel, forgotten);
        if (scannable.isEmpty()) { finish(); return; }

        // En yakin sandiklari rotaya diz
        scannable.sort(Comparator.comparingDouble(p -> golemPos.distSqr(p)));
        // Sorting by squared distance from the golem makes the queue visit the closest chest
        // first.
        this.chestsToScan.addAll(scannable);

        // The first target is taken now, so walking starts in start instead of waiting for the
        // first tick.
        this.currentTargetChestPos = this.chestsToScan.poll();
        if (this.currentTargetChestPos != null) {
            this.state = State.NAVIGATING_TO_CHEST;
            this.navigationRetryTicks = 0;
            this.navigationFailTicks = 0;
            // Paths aim at the centre of the block column, offset by half a block in X and Z, at
            // the chest's floor height.
            golem.getNavigation().moveTo(
                    this.currentTargetChestPos.getX() + 0.5,
                    this.currentTargetChestPos.getY(),
                    this.currentTargetChestPos.getZ() + 0.5,
                    SCAN_SPEED_MODIFIER);
        } else {
            finish();
        }
    }

    @Override
    public void stop() {
        // Undoes everything the goal may have set on the golem, whether the goal ended normally or
        // was interrupted.
        golem.getNavigation().stop();
        if (golem.level() instanceof ServerLevel serverLevel) {
            CopperGolemChestInspectionHandler.closeChestInLevel(golem, serverLevel,
                    this.currentTargetChestPos, lifecycle);
        }
        golem.clearOpenedChestPos();
        golem.setState(CopperGolemState.IDLE);
        this.state = State.IDLE;
        this.currentTargetChestPos = null;
        this.chestsToScan.clear();
        // The cooldown also applies after an interrupted run, so canUse cannot restart the scan on
        // the very next tick.
        this.nextCheckTick = golem.tickCount + 40;
    }

    @Override
    public void tick() {
        // Incremented before any early return, so every tick counts toward TIMEOUT_TICKS.
        this.tickCounter++;
        if (!(golem.level() instanceof ServerLevel serverLevel)) { finish(); return; }
        CopperGolemChestInspectionHandler.suppressVanillaBrain(golem, serverLevel, false);
        if (!golem.isAlive() || golem.isRemoved()) { finish(); return; }

        switch (this.state) {
            // Takes the next queued chest and starts walking, or finishes when the queue is empty.
            case IDLE -> {
                this.currentTargetChestPos = this.chestsToScan.poll();
                if (this.currentTargetChestPos != null) {
                    this.state = State.NAVIGATING_TO_CHEST;
                    this.navigationRetryTicks = 0;
                    this.navigationFailTicks = 0;
                    golem.getNavigation().moveTo(
                            this.currentTargetChestPos.getX() + 0.5,
                            this.currentTargetChestPos.getY(),
                            this.currentTargetChestPos.getZ() + 0.5,
                            SCAN_SPEED_MODIFIER);
                } else {
                    finish();
                }
            }
            case NAVIGATING_TO_CHEST -> {
                if (this.currentTargetChestPos == null) { advanceToNextChest(); return; }
                // A target whose chunk has unloaded is dropped for this run but stays designated.
                if (!serverLevel.isLoaded(this.currentTargetChestPos)) { advanceToNextChest(); return; }

                this.navigationRetryTicks++;
                // Repaths whenever navigation has ended; the stuck check runs only on every 40th
                // tick for this target (40, 80, 120 ...).
                if (golem.getNavigation().isDone()
                        || (this.navigationRetryTicks % 40 == 0 && golem.getNavigation().isStuck())) {
                    golem.getNavigation().moveTo(
                            this.currentTargetChestPos.getX() + 0.5,
                            this.currentTargetChestPos.getY(),
                            this.currentTargetChestPos.getZ() + 0.5,
                            SCAN_SPEED_MODIFIER);
                }
                golem.getLookControl().setLookAt(
                        this.currentTargetChestPos.getX() + 0.5,
                        this.currentTargetChestPos.getY() + 0.5,
                        this.currentTargetChestPos.getZ() + 0.5);

                double distSq = golem.distanceToSqr(Vec3.atCenterOf(this.currentTargetChestPos));
                // Inspection begins when the handler reports the golem in range, or when
                // navigation has ended within sqrt(3), about 1.73 blocks, of the chest centre.
                if (!CopperGolemChestInspectionHandler.isWithinChestInspectionRange(distSq)
                        && !(golem.getNavigation().isDone() && distSq <= 3.0)) {
                    // Only ticks in which the golem is not actively following a path count as
                    // failures.
                    if (golem.getNavigation().isDone() || !golem.getNavigation().isInProgress()) {
                        this.navigationFailTicks++;
                    }
                    // Gives up on this chest after more than 60 stalled ticks or more than 200
                    // ticks in total; advanceToNextChest resets both counters for the next chest.
                    if (this.navigationFailTicks > 60 || this.navigationRetryTicks > 200) {
                        this.navigationFailTicks = 0;
                        advanceToNextChest();
                    }
                    return;
                }

                golem.getNavigation().stop();
                Container container = CopperGolemChestInspectionHandler.getContainerAt(
                        serverLevel, this.currentTargetChestPos);
                // With no container, the position is purged only if the block itself is no longer
                // a valid chest; otherwise the chest is just skipped and stays designated.
                if (container == null) {
                    if (!CopperGolemChestInspectionHandler.isValidChestContainer(
                            serverLevel.getBlockState(this.currentTargetChestPos),
                            serverLevel.getBlockEntity(this.currentTargetChestPos))) {
                        DesignatedChestManager.removeChest(serverLevel, this.currentTargetChestPos);
                        CopperGolemChestMemory.forgetChestForAllGolems(serverLevel, this.currentTargetChestPos);
                    }
                    advanceToNextChest();
                    return;
                }

                this.state = State.INSPECTING_CHEST;
                this.inspectionTicks = 0;
                // Each chest gets its own random inspection length from the handler.
                this.targetInspectionDuration = CopperGolemChestInspectionHandler.generateInspectionTicks();
                this.navigationFailTicks = 0;
                CopperGolemChestInspectionHandler.openChestInLevel(
                        golem, serverLevel, this.currentTargetChestPos, lifecycle);
            }
            case INSPECTING_CHEST -> {
                if (this.currentTargetChestPos == null) { advanceToNextChest(); return; }
                this.inspectionTicks++;

                // The opened-chest position and GETTING_ITEM state are set only once the lid is
                // reported open, and setState is called only when the state actually changes.
                if (lifecycle.isChestLidOpen()) {
                    golem.setOpenedChestPos(this.currentTargetChestPos);
                    if (golem.getState() != CopperGolemState.GETTING_ITEM) {
                        golem.setState(CopperGolemState.GETTING_ITEM);
                    }
                }

                golem.getLookControl().setLookAt(
                        this.currentTargetChestPos.getX() + 0.5,
                        this.currentTargetChestPos.getY() + 0.5,
                        this.currentTargetChestPos.getZ() + 0.5);

                double inspectDistSq = golem.distanceToSqr(Vec3.atCenterOf(this.currentTargetChestPos));
                // Keeps the golem within 2 blocks (squared distance 4) of the chest centre while
                // inspecting, walking back if it drifts.
                if (inspectDistSq > 4.0) {
                    golem.getNavigation().moveTo(
                            this.currentTargetChestPos.getX() + 0.5,
                            this.currentTargetChestPos.getY(),
                            this.currentTargetChestPos.getZ() + 0.5,
                            SCAN_SPEED_MODIFIER);
                } else {
                    golem.getNavigation().stop();
                }

                if (CopperGolemChestInspectionHandler.isInspectionComplete(
                        this.inspectionTicks, this.targetInspectionDuration)) {
                    Container container = CopperGolemChestInspectionHandler.getContainerAt(
                            serverLevel, this.currentTargetChestPos);
                    if (container != null) {
                        // Records the contents with the current game time, which
                        // getForgottenOrUnknownChests later compares against.
                        CopperGolemChestMemory.remember(
                                serverLevel, golem.getUUID(), this.currentTargetChestPos,
                                container, serverLevel.getGameTime());

                        BlockPos otherHalf = CopperGolemChestInspectionHandler.getConnectedChestPos(
                                serverLevel, this.currentTargetChestPos);
                        if (otherHalf != null) {
                            // Both halves of a double chest are stored with the same container,
                            // and the other half is removed from the queue so it is not visited
                            // separately.
                            CopperGolemChestMemory.remember(
                                    serverLevel, golem.getUUID(), otherHalf,
                                    container, serverLevel.getGameTime());
                            this.chestsToScan.remove(otherHalf);
                        }
                        serverLevel.playSound(null, golem.blockPosition(),
                                SoundEvents.COPPER_GOLEM_ITEM_GET, SoundSource.NEUTRAL, 0.4f, 1.2f);
                    } else if (!CopperGolemChestInspectionHandler.isValidChestContainer(
                            serverLevel.getBlockState(this.currentTargetChestPos),
                            serverLevel.getBlockEntity(this.currentTargetChestPos))) {
                        DesignatedChestManager.removeChest(serverLevel, this.currentTargetChestPos);
                        CopperGolemChestMemory.forget(serverLevel, golem.getUUID(), this.currentTargetChestPos);
                        CopperGolemChestMemory.forgetChestForAllGolems(serverLevel, this.currentTargetChestPos);
                    }
                    // The chest is closed in both outcomes before the goal moves on.
                    CopperGolemChestInspectionHandler.closeChestInLevel(
                            golem, serverLevel, this.currentTargetChestPos, lifecycle);
                    advanceToNextChest();
                }
            }
            // Calls finish again, which re-runs the close, prune and cooldown steps.
            case FINISHED -> finish();
        }
    }

    /**
     * Shared by every way a target can end: success, purge, unloaded chunk or navigation timeout.
     */
    private void advanceToNextChest() {
        this.currentTargetChestPos = this.chestsToScan.poll();
        if (this.currentTargetChestPos != null) {
            this.state = State.NAVIGATING_TO_CHEST;
            this.navigationRetryTicks = 0;
            this.navigationFailTicks = 0;
            golem.getNavigation().moveTo(
                    this.currentTargetChestPos.getX() + 0.5,
                    this.currentTargetChestPos.getY(),
                    this.currentTargetChestPos.getZ() + 0.5,
                    SCAN_SPEED_MODIFIER);
        } else {
            finish();
        }
    }

    /**
     * Closes any open chest, drops expired memories for this golem, resets the golem to IDLE and
     * empties the queue. The FINISHED state then makes canContinueToUse return false.
     */
    private void finish() {
        if (golem.level() instanceof ServerLevel serverLevel) {
            CopperGolemChestInspectionHandler.closeChestInLevel(golem, serverLevel,
                    this.currentTargetChestPos, lifecycle);
            CopperGolemChestMemory.pruneExpiredMemories(serverLevel, golem.getUUID(), serverLevel.getGameTime());
        }
        golem.clearOpenedChestPos();
        golem.setState(CopperGolemState.IDLE);
        this.currentTargetChestPos = null;
        this.chestsToScan.clear();
        this.state = State.FINISHED;
        this.nextCheckTick = golem.tickCount + 40;
    }

    public State getState() { return this.state; }
    public BlockPos getCurrentTargetChestPos() { return this.currentTargetChestPos; }
    /**
     * Returns the live queue rather than a copy, so changes made through it alter the scan in
     * progress.
     */
    public Queue<BlockPos> getChestsToScan() { return this.chestsToScan; }
}
