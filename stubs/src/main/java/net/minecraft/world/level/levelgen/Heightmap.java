package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft 1.20.1's Heightmap: only its types. */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** The top non-air block, fluids included, while generating. */
        WORLD_SURFACE_WG,
        /** The top solid block, fluids not counted, while generating. */
        OCEAN_FLOOR_WG
    }
}
