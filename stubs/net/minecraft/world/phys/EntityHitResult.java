// Plain stand-in for the game: the entity a right-click hit; no hit location.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity entity) {
}
