// Plain stand-in for the mod loader: reads every fabric.mod.json on the classpath once per process, creates each mod's main and then client entrypoints and calls them; no dependency resolution, mixins or jar discovery.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.locale.Language;

public final class ModLoader {
    private static boolean launched;

    private ModLoader() {
    }

    public static synchronized void launch() {
        if (launched) return;
        launched = true;
        try {
            List<JsonObject> mods = new ArrayList<>();
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
            List<String> modIds = new ArrayList<>();
            for (JsonObject mod : mods) modIds.add(mod.get("id").getAsString());
            Language.load(modIds);
            for (JsonObject mod : mods) {
                for (String name : entrypoints(mod, "main")) {
                    ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
            for (JsonObject mod : mods) {
                for (String name : entrypoints(mod, "client")) {
                    ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> names = new ArrayList<>();
        if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(kind)) {
            // Each entrypoint must be a plain class-name string here. Fabric also accepts an
            // object with an adapter and a value, but getAsString throws on such an object in this
            // stub.
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) names.add(name.getAsString());
        }
        return names;
    }
}
