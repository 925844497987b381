package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** Stand-in for Minecraft 1.20.1's Block: a block type with one state, maybe holding a fluid. */
public class Block {
    private final BlockState defaultState = new BlockState(this);
    private final boolean air;
    private final Fluid fluid;

    public Block(boolean air, Fluid fluid) {
        this.air = air;
        this.fluid = fluid;
    }

    public Block() {
        this(false, Fluids.EMPTY);
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    /** getName: the id's path in words, as the English names read ("Grass Block"). */
    public MutableComponent m_49954_() {
        // Unlike the game, which returns a translatable component for the block's description key,
        // this builds literal text from the id path: grass_block gives "Grass Block", an
        // unregistered block "Unknown".
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        StringBuilder name = new StringBuilder();
        for (String word : (id == null ? "unknown" : id.m_135815_()).split("_")) {
            if (!word.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1));
            }
        }
        return Component.m_237113_(name.toString());
    }

    public boolean isAir() {
        return air;
    }

    public Fluid fluid() {
        return fluid;
    }
}
