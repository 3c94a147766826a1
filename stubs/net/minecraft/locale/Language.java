// Plain stand-in for the game: the English language table, made of item names generated from their ids plus each loaded mod's assets/<id>/lang/en_us.json; no other languages.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class Language {
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    private Language(Collection<String> modIds) {
        // Each item's English name is built from its id path, so iron_ingot becomes Iron Ingot,
        // whereas the game reads item names from its own en_us.json.
        for (Item item : BuiltInRegistries.ITEM) {
            StringBuilder name = new StringBuilder();
            for (String word : BuiltInRegistries.ITEM.getKey(item).getPath().split("_")) {
                if (!name.isEmpty()) name.append(' ');
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            table.put(item.getDescriptionId(), name.toString());
        }
        for (String modId : modIds) {
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
                if (in != null) loadFromJson(in, table::put);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read the language file of " + modId, e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(List.of());
        return instance;
    }

    /** Host side: builds the table once the mods are known. */
    public static synchronized void load(Collection<String> modIds) {
        instance = new Language(modIds);
    }

    public static void loadFromJson(InputStream in, BiConsumer<String, String> output) {
        var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) output.accept(entry.getKey(), entry.getValue().getAsString());
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
