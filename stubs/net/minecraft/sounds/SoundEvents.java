// Plain stand-in for the game: the sounds the mod plays, by id; no sound objects or range, only ids.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Each constant is a bare Identifier, where the game's class holds SoundEvent objects or holders
 * of them.
 */
public final class SoundEvents {
    public static final Identifier COPPER_PLACE = Identifier.withDefaultNamespace("block.copper.place");
    public static final Identifier COPPER_BREAK = Identifier.withDefaultNamespace("block.copper.break");
    public static final Identifier CHEST_OPEN = Identifier.withDefaultNamespace("block.chest.open");
    public static final Identifier CHEST_CLOSE = Identifier.withDefaultNamespace("block.chest.close");
    public static final Identifier COPPER_GOLEM_ITEM_GET = Identifier.withDefaultNamespace("entity.copper_golem.item_get");
    public static final Identifier COPPER_GOLEM_ITEM_NO_GET = Identifier.withDefaultNamespace("entity.copper_golem.item_no_get");
    public static final Identifier COPPER_GOLEM_ITEM_DROP = Identifier.withDefaultNamespace("entity.copper_golem.item_drop");
    public static final Identifier ITEM_PICKUP = Identifier.withDefaultNamespace("entity.item.pickup");
}
