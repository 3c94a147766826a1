/*
 * Runs the server side of a mod that lets players ask copper golems to fetch items from chests.
 * Using a golem makes the server send a screen-opening packet; the client answers with a request
 * packet, which is checked against the golem, the distance, the item and a per-player cooldown
 * before a retrieval goal is added to the golem at priority 0. Sneak-using a valid chest with an
 * empty main hand marks or unmarks it as designated. Block breaks, level loads and golem death,
 * load and unload keep the chest memory, the designations and the golem goals in step. The
 * cooldown map is trimmed on disconnect and cleared when the server stops.
 */
package com.valsavel;

import com.valsavel.ai.CopperGolemChestInspectionHandler;
import com.valsavel.ai.CopperGolemChestMemory;
import com.valsavel.ai.CopperGolemRetrieveItemGoal;
import com.valsavel.ai.CopperGolemScanChestsGoal;
import com.valsavel.ai.DesignatedChestManager;
import com.valsavel.network.OpenScreenPayload;
import com.valsavel.network.RequestItemPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.CopperGolemState;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.GameMasterBlockItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers every callback from onInitialize; the static members are shared by those callbacks and
 * can also be called from other classes.
 */
public class ValsavelMod implements ModInitializer {
    public static final String MOD_ID = "valsavel";

    // This logger is used to write text to the console and the log file.
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Maps a player UUID to the game tick of their last request that passed the spectator check.
     * It is a concurrent map because it is written from packet handlers and cleared from lifecycle
     * and disconnect events.
     */
    private static final Map<UUID, Long> LAST_REQUEST_TICK = new ConcurrentHashMap<>();

    /**
     * Items a player outside creative mode may not request; the request handler checks them
     * through isRestrictedItem.
     */
    public static final Set<Item> RESTRICTED_ITEMS = Set.of(
            Items.COMMAND_BLOCK, Items.CHAIN_COMMAND_BLOCK, Items.REPEATING_COMMAND_BLOCK,
            Items.COMMAND_BLOCK_MINECART, Items.BARRIER,
            Items.STRUCTURE_BLOCK, Items.STRUCTURE_VOID, Items.JIGSAW, Items.BEDROCK,
            Items.LIGHT,
            Items.DEBUG_STICK, Items.TEST_BLOCK, Items.TEST_INSTANCE_BLOCK
    );

    /**
     * Returns false for null. Any GameMasterBlockItem also counts as restricted, so an
     * operator-only block item missing from the set is still caught.
     */
    public static boolean isRestrictedItem(Item item) {
        if (item == null) return false;
        return RESTRICTED_ITEMS.contains(item) || item instanceof GameMasterBlockItem;
    }

    /**
     * The cooldown window in game ticks. With a request accepted at tick 100, a request at tick
     * 110 is ignored and a request at tick 120 is accepted.
     */
    private static final int THROTTLE_COOLDOWN_TICKS = 20;

    /**
     * Stops any running retrieval or scan goal. Retrieval goals are also removed from the
     * selector, but scan goals stay registered so they can run again later.
     */
    public static void forceStopGolemGoals(CopperGolem golem) {
        if (golem == null) return;
        
        // Goals are collected first and removed after the loop, so the selector's goal set is not
        // changed while it is being iterated.
        List<CopperGolemRetrieveItemGoal> retrievalGoalsToRemove = new ArrayList<>();
        for (WrappedGoal wg : golem.getGoalSelector().getAvailableGoals()) {
            if (wg.getGoal() instanceof CopperGolemRetrieveItemGoal retrieveGoal) {
                if (wg.isRunning()) {
                    wg.stop();
                }
                retrievalGoalsToRemove.add(retrieveGoal);
            } else if (wg.isRunning() && wg.getGoal() instanceof CopperGolemScanChestsGoal) {
                wg.stop();
            }
        }
        
        for (CopperGolemRetrieveItemGoal goal : retrievalGoalsToRemove) {
            golem.getGoalSelector().removeGoal(goal);
        }
    }

    public static void clearStaticState() {
        LAST_REQUEST_TICK.clear();
        CopperGolemChestMemory.clearAll();
        DesignatedChestManager.clear();
    }

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Çağır! (Copper Golem Item Request Mod)");

        PayloadTypeRegistry.clientboundPlay().register(OpenScreenPayload.TYPE, OpenScreenPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestItemPayload.TYPE, RequestItemPayload.STREAM_CODEC);

        ServerPlayNetworking.registerGlobalReceiver(RequestItemPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // Spectators can't request items, and they don't use up a cooldown slot.
            if (player.isSpectator()) return;

            // Ignore requests from the same player that arrive within the cooldown
            long currentTick = player.level().getGameTime();
            Long lastTick = LAST_REQUEST_TICK.get(player.getUUID());
            // The check currentTick >= lastTick lets a request through when the game time is lower
            // than the stored tick, for example after a time change. Such a request then
            // overwrites the stored tick.
            if (lastTick != null && currentTick >= lastTick && (currentTick - lastTick) < THROTTLE_COOLDOWN_TICKS) return;
            // The tick is stored before the golem and item checks, so a request rejected later in
            // the handler still starts the cooldown.
            LAST_REQUEST_TICK.put(player.getUUID(), currentTick);

            Entity entity = player.level().getEntity(payload.golemId());
            // golemId is an entity id that is looked up in the player's current level; a missing
            // or dead entity ends the request.
            if (!(entity instanceof CopperGolem golem) || !golem.isAlive()) return;

            if (golem.getWeatherState() == WeatheringCopper.WeatherState.OXIDIZED) return;
            if (!golem.getMainHandItem().isEmpty()) return;
            // 64.0 is 8 squared, so the player must be within 8 blocks of the golem and in the
            // same level.
            if (player.level() != golem.level() || player.distanceToSqr(golem) > 64.0) return;

            // A golem counts as busy if a retrieval goal is running or could start now. A new
            // request is then dropped rather than replacing the current job.
            boolean hasActiveGoal = golem.getGoalSelector().getAvailableGoals().stream()
                    .anyMatch(wg -> wg.getGoal() instanceof CopperGolemRetrieveItemGoal goal && (wg.isRunning() || goal.canUse()));
            if (hasActiveGoal) return;

            // Any retrieval goals still left are idle. They are removed so the new goal is the
            // only retrieval goal on the golem.
            List<CopperGolemRetrieveItemGoal> oldRetrievalGoals = new ArrayList<>();
            for (WrappedGoal wg : golem.getGoalSelector().getAvailableGoals()) {
                if (wg.getGoal() instanceof CopperGolemRetrieveItemGoal goal) {
                    oldRetrievalGoals.add(goal);
                }
            }
            for (CopperGolemRetrieveItemGoal goal : oldRetrievalGoals) {
                golem.getGoalSelector().removeGoal(goal);
            }

            // tryParse returns null for a malformed id string, which ends the request.
            Identifier itemId = Identifier.tryParse(payload.itemId());
            if (itemId == null) return;
            
            Optional<Holder.Reference<Item>> ref = BuiltInRegistries.ITEM.get(itemId);
            // An unknown id and air are both rejected before the item is used.
            if (ref.isEmpty() || ref.get().value() == Items.AIR) return;
            final Item item = ref.get().value();

            // Creative players skip the restricted-item check.
            if (!player.isCreative()) {
                if (ValsavelMod.isRestrictedItem(item)) return;
            }

            // Stops any running scan goal once the request is accepted; the scan goal itself stays
            // registered.
            for (WrappedGoal wg : golem.getGoalSelector().getAvailableGoals()) {
                if (wg.isRunning() && wg.getGoal() instanceof CopperGolemScanChestsGoal) {
                    wg.stop();
                }
            }

            // The cap is nine default stacks. For a 64-stack item the cap is 576, so a quantity of
            // 1000 becomes 576 and 0 or a negative number becomes 1; an unstackable item is capped
            // at 9.
            int maxAllowed = item.getDefaultMaxStackSize() * 9;
            int qty = Math.clamp(payload.quantity(), 1, maxAllowed);
            // Priority 0 ranks ahead of the scan goal added at priority 2, since lower numbers win
            // in a goal selector.
            golem.getGoalSelector().addGoal(0, new CopperGolemRetrieveItemGoal(golem, player, item, qty));
        });

        // Runs on both client and server. Returning SUCCESS consumes the click, while PASS leaves
        // it to other handlers and to the golem's own interactions.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (player.isSpectator()) return InteractionResult.PASS;
            if (!(entity instanceof CopperGolem golem && golem.isAlive())) return InteractionResult.PASS;

            if (golem.getWeatherState() == WeatheringCopper.WeatherState.OXIDIZED) {
                return InteractionResult.PASS;
            }

            // The client cannot see the server's goals, so it treats a sprinting golem or one in
            // the GETTING_ITEM state as busy. The server checks the retrieval goals directly. In
            // both cases a busy golem consumes the click without opening a screen.
            if (world.isClientSide()) {
                if (golem.isSprinting() || golem.getState() == CopperGolemState.GETTING_ITEM) {
                    return InteractionResult.SUCCESS;
                }
            } else {
                boolean hasActiveRetrieveGoal = golem.getGoalSelector().getAvailableGoals().stream()
                        .anyMatch(wg -> wg.getGoal() instanceof CopperGolemRetrieveItemGoal goal && (wg.isRunning() || goal.canUse()));
                if (hasActiveRetrieveGoal) {
                    return InteractionResult.SUCCESS;
                }
            }

            // Off-hand clicks are passed on, so the screen opens at most once per use.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

            ItemStack held = player.getMainHandItem();
            // Clicks with these held items are passed on, so those items' own interactions with
            // the golem still run.
            if (held.is(ItemTags.AXES) || held.is(Items.HONEYCOMB) ||
                    held.is(Items.SHEARS) || held.is(Items.NAME_TAG) || held.is(Items.LEAD)) return InteractionResult.PASS;

            if (!golem.getMainHandItem().isEmpty()) return InteractionResult.PASS;

            // Only the server sends the packet that opens the screen, carrying the golem's entity
            // id; the client side just reports SUCCESS.
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ServerPlayNetworking.send(serverPlayer, new OpenScreenPayload(golem.getId()));
            }
            return InteractionResult.SUCCESS;
        });

        // Toggles a chest's designated status. It needs a sneaking, non-spectator player with an
        // empty main hand.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!player.isCrouching()) return InteractionResult.PASS;
            if (player.isSpectator()) return InteractionResult.PASS;
            
            if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
            
            // An off-hand block or hanging-entity item passes through, so sneak-placing from the
            // off hand still works.
            if (!player.getOffhandItem().isEmpty()) {
                if (player.getOffhandItem().getItem() instanceof BlockItem ||
                    player.getOffhandItem().getItem() instanceof HangingEntityItem) {
                    return InteractionResult.PASS;
                }
            }

            BlockPos pos = hitResult.getBlockPos();
            // Distance is measured to the block's centre and has the same 8-block limit as golem
            // requests.
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) {
                return InteractionResult.PASS;
            }
            // Respects the server's interaction rules for this position, such as spawn protection;
            // this check only runs on the server.
            if (world instanceof ServerLevel serverLevel && !serverLevel.mayInteract(player, pos)) {
                return InteractionResult.PASS;
            }

            BlockEntity blockEntity = world.getBlockEntity(pos);
            // The chest check runs before the client returns, so client and server agree on which
            // clicks are consumed.
            if (!CopperGolemChestInspectionHandler.isValidChestContainer(world.getBlockState(pos), blockEntity)) {
                return InteractionResult.PASS;
            }

            if (world.isClientSide()) {
                return InteractionResult.SUCCESS;
            }

            if (world instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
                // toggleChest returns true when the chest is now marked and false when it has just
                // been unmarked.
                boolean marked = DesignatedChestManager.toggleChest(serverLevel, pos);
                if (marked) {
                    // The true argument shows the message above the hotbar instead of in chat.
                    serverPlayer.sendSystemMessage(Component.translatable("chat.valsavel.chest_marked"), true);
                    // Marking and unmarking each show twelve particles just above the block, with
                    // wax-on or wax-off particles and a higher or lower sound pitch to tell them
                    // apart.
                    serverLevel.sendParticles(ParticleTypes.WAX_ON, 
                        pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 
                        12, 0.25, 0.25, 0.25, 0.05);
                    serverLevel.playSound(null, pos, SoundEvents.COPPER_PLACE, 
                        SoundSource.BLOCKS, 1.0f, 1.2f);
                } else {
                    serverPlayer.sendSystemMessage(Component.translatable("chat.valsavel.chest_unmarked"), true);
                    serverLevel.sendParticles(ParticleTypes.WAX_OFF, 
                        pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 
                        12, 0.2, 0.2, 0.2, 0.05);
                    serverLevel.playSound(null, pos, SoundEvents.COPPER_BREAK, 
                        SoundSource.BLOCKS, 1.0f, 0.8f);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // After any block break, the position loses its designation, is forgotten by every golem,
        // and any statue memory stored there is dropped.
        PlayerBlockBreakEvents.AFTER.register(
                (world, player, pos, state, blockEntity) -> {
                    if (world instanceof ServerLevel serverLevel) {
                        DesignatedChestManager.removeChest(serverLevel, pos);
                        CopperGolemChestMemory.forgetChestForAllGolems(serverLevel, pos);
                        // For a double chest, the other half is forgotten too; the call returns
                        // null when there is no connected half.
                        BlockPos otherHalf = CopperGolemChestInspectionHandler.getConnectedChestPos(pos, state);
                        if (otherHalf != null) {
                            CopperGolemChestMemory.forgetChestForAllGolems(serverLevel, otherHalf);
                        }
                        CopperGolemChestMemory.removeStatueMemory(serverLevel, pos);
                    }
                }
        );

        // Loads saved chest memory for each level as it loads.
        ServerLevelEvents.LOAD.register((server, level) -> {
            CopperGolemChestMemory.loadFromLevel(level);
        });

        // Stops the golem's goals before it dies; returning true always lets the death go ahead.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
            if (entity instanceof CopperGolem golem) {
                forceStopGolemGoals(golem);
            }
            return true;
        });

        // A golem that loads on a statue block gets back the memory kept for that statue. A scan
        // goal is added only if none is present, so loading the same golem again does not add
        // duplicate scan goals.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof CopperGolem golem) {
                if (level instanceof ServerLevel serverLevel) {
                    BlockPos pos = golem.blockPosition();
                    if (serverLevel.getBlockState(pos).is(BlockTags.COPPER_GOLEM_STATUES)) {
                        CopperGolemChestMemory.restoreMemoryFromStatue(serverLevel, pos, golem.getUUID());
                    }
                }
                boolean hasGoal = golem.getGoalSelector().getAvailableGoals().stream()
                        .anyMatch(wg -> wg.getGoal() instanceof CopperGolemScanChestsGoal);
                if (!hasGoal) {
                    golem.getGoalSelector().addGoal(2, new CopperGolemScanChestsGoal(golem));
                }
            }
        });

        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof CopperGolem golem) {
                // Goals are stopped on every unload, but memory is only changed below when the
                // removal reason destroys the entity. A golem that is only unloaded with its chunk
                // keeps its memory.
                forceStopGolemGoals(golem);
                
                Entity.RemovalReason removalReason = golem.getRemovalReason();
                if (removalReason != null && removalReason.shouldDestroy()) {
                    if (level instanceof ServerLevel serverLevel) {
                        BlockPos pos = golem.blockPosition();
                        // A golem discarded on a statue block keeps its memory for the statue
                        if (removalReason == Entity.RemovalReason.DISCARDED &&
                            serverLevel.getBlockState(pos).is(BlockTags.COPPER_GOLEM_STATUES)) {
                            CopperGolemChestMemory.preserveMemoryForStatue(serverLevel, golem.getUUID(), pos);
                        } else {
                            // A golem killed, or discarded anywhere other than a statue, loses its
                            // memory in this level.
                            CopperGolemChestMemory.clear(serverLevel, golem.getUUID());
                        }
                    } else {
                        // Without a ServerLevel, memory is cleared by UUID alone.
                        CopperGolemChestMemory.clear(golem.getUUID());
                    }
                }
            }
        });

        // Golems are collected into a list first, so goals are not stopped while the level's
        // entities are being iterated. After that the cooldown map is cleared.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            for (ServerLevel level : server.getAllLevels()) {
                List<CopperGolem> golems = new ArrayList<>();
                for (Entity entity : level.getAllEntities()) {
                    if (entity instanceof CopperGolem golem) {
                        golems.add(golem);
                    }
                }
                for (CopperGolem golem : golems) {
                    forceStopGolemGoals(golem);
                }
            }
            LAST_REQUEST_TICK.clear();
        });
        // After the server stops, all static stores are reset, so a later server in the same
        // process starts empty.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> clearStaticState());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Removes the departing player's cooldown entry, so the map does not keep entries for
            // players who have left.
            if (handler.player != null) LAST_REQUEST_TICK.remove(handler.player.getUUID());
        });
    }
}
