// Plain stand-in for the mod loader: fired by the server when it has created a level; level unload is left out.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerLevelEvents {
    public static final Event<Load> LOAD = new Event<>();

    public interface Load {
        void onLevelLoad(MinecraftServer server, ServerLevel level);
    }
}
