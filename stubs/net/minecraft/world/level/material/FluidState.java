// Stand-in of Minecraft's FluidState: a fluid with an amount (8 = full) and whether it falls.
package net.minecraft.world.level.material;

import java.util.Objects;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() { return type; }

    public int getAmount() { return amount; }

    public boolean isFalling() { return falling; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean isSource() { return type.isSource(this); }

    public boolean is(Fluid fluid) { return type == fluid; }

    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }

    public BlockState createLegacyBlock() { return type.createLegacyBlock(this); }

    @Override
    public boolean equals(Object o) {
        // Compares type, amount and falling by value; Minecraft's fluid states are shared
        // instances and compare by identity.
        return o instanceof FluidState other && other.type == type && other.amount == amount && other.falling == falling;
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, falling); }

    @Override
    public String toString() { return type + "[" + amount + (falling ? ", falling" : "") + "]"; }
}
