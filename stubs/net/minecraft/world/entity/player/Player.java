// Plain stand-in for the game: a player with an inventory, a game mode and sneaking. No abilities, food, experience or hotbar.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private GameType gameMode = GameType.SURVIVAL;
    private boolean crouching;

    protected Player(Level level, UUID uuid) {
        super(level, uuid);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isCrouching() {
        return crouching;
    }

    /** Host side. */
    public void setShiftKeyDown(boolean sneaking) {
        this.crouching = sneaking;
    }

    /** Host side. */
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }
}
