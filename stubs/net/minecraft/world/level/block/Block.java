// Plain stand-in for the game: a block type with its properties, whether it is solid, and the block entity it creates; no shapes, drops or behaviour.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final boolean solid;
    private final BlockState defaultState;

    public Block(boolean solid, Property<?>... properties) {
        this.solid = solid;
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.defaultValue());
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    /** Host side: the block entity a newly placed block of this type gets, or null. */
    public BlockEntity newBlockEntity(Level level, BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
