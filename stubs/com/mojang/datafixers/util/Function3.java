// Plain stand-in for the game's codec library: the three-argument function its builders take; the library's other function shapes are left out.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
