// Plain stand-in for the mod loader: the main entrypoint the loader calls at start-up; other entrypoint kinds are left out.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
