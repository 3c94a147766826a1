// Plain stand-in for the game's codec library: record codecs of two or three fields as JSON objects; no larger groups, no applicative machinery.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final String name;
    private final Codec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(String name, Codec<F> codec, Function<O, F> getter) {
        this.name = name;
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void write(JsonObject json, O value) {
        json.add(name, codec.encode(getter.apply(value)));
    }

    private F read(JsonObject json) {
        // A missing key throws here, whereas the library's field decoder returns an error result.
        if (!json.has(name)) throw new IllegalArgumentException("No key " + name + " in " + json);
        return codec.decode(json.get(name));
    }

    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                                    RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        /**
         * The instance argument is ignored here; in the library, apply builds the codec through
         * it.
         */
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return Codec.of(value -> {
                JsonObject json = new JsonObject();
                f1.write(json, value);
                f2.write(json, value);
                return json;
            }, json -> constructor.apply(f1.read(json.getAsJsonObject()), f2.read(json.getAsJsonObject())));
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                    RecordCodecBuilder<O, F3> f3) {
        public Codec<O> apply(Instance<O> instance, Function3<F1, F2, F3, O> constructor) {
            return Codec.of(value -> {
                JsonObject json = new JsonObject();
                f1.write(json, value);
                f2.write(json, value);
                f3.write(json, value);
                return json;
            }, json -> {
                JsonObject object = json.getAsJsonObject();
                return constructor.apply(f1.read(object), f2.read(object), f3.read(object));
            });
        }
    }
}
