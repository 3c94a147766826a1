// Plain stand-in for the game: a registry entry's holder; only direct references.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    record Reference<T>(T value) implements Holder<T> {
    }
}
