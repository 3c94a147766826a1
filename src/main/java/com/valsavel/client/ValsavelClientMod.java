/*
 * Client entry point. It registers a receiver for the server's open-screen packet, which shows the
 * copper golem request screen for the golem id the packet carries.
 */
package com.valsavel.client;

import com.valsavel.client.gui.CopperGolemRequestScreen;
import com.valsavel.network.OpenScreenPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

public class ValsavelClientMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenScreenPayload.TYPE, (payload, context) -> {
            // The receiver runs off the render thread, so the screen is opened through the
            // client's task queue.
            context.client().execute(() -> {
                Minecraft.getInstance().setScreenAndShow(new CopperGolemRequestScreen(payload.golemId()));
            });
        });
    }
}
