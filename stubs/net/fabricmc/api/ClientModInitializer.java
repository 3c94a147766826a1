// Plain stand-in for the mod loader: the client entrypoint the loader calls at start-up; other entrypoint kinds are left out.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
