// Plain stand-in for the game: the connected players by UUID; no bans, operators or saving.
package net.minecraft.server.players;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new ConcurrentHashMap<>();

    public ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    /** Host side. */
    public void add(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    /** Host side. */
    public void remove(ServerPlayer player) {
        players.remove(player.getUUID(), player);
    }
}
