// Plain stand-in for the game: a level's saved data: cached, else decoded from <folder>/<namespace>/<path>.json through its codec, else newly constructed; saving writes each dirty one as JSON. No compression, NBT or data fixing.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new IdentityHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null) {
            data = load(type);
            cache.put(type, data);
        }
        return data;
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.exists(file)) return type.constructor().get();
        try {
            return type.codec().decode(JsonParser.parseString(Files.readString(file)));
        } catch (IOException e) {
            // A read failure is thrown from here; the game logs errors while loading saved data
            // instead of throwing them.
            throw new UncheckedIOException(e);
        }
    }

    /** Host side: writes each dirty saved data. */
    @SuppressWarnings("unchecked")
    public void save() {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            SavedDataType<SavedData> type = (SavedDataType<SavedData>) entry.getKey();
            try {
                Files.createDirectories(file(type).getParent());
                Files.writeString(file(type), new GsonBuilder().setPrettyPrinting().create().toJson(type.codec().encode(entry.getValue())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            entry.getValue().setDirty(false);
        }
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }
}
