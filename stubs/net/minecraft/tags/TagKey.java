// Plain stand-in for the game: a tag with its members listed by the game's own registration; no data-driven tags.
package net.minecraft.tags;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class TagKey<T> {
    private final Identifier location;
    private final Set<T> members = Collections.newSetFromMap(new IdentityHashMap<>());

    TagKey(Identifier location) {
        this.location = location;
    }

    /** Host side: the game fills its tags at start-up. */
    public void add(T member) {
        members.add(member);
    }

    public boolean contains(T member) {
        return members.contains(member);
    }

    @Override
    public String toString() {
        return "#" + location;
    }
}
