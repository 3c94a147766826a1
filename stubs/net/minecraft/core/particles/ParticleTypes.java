// Plain stand-in for the game: the particle types the mod sends, by id; particle options and all other types are left out.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final Identifier WAX_ON = Identifier.withDefaultNamespace("wax_on");
    public static final Identifier WAX_OFF = Identifier.withDefaultNamespace("wax_off");
}
