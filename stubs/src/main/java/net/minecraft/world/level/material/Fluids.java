package net.minecraft.world.level.material;

/** Stand-in for Minecraft 1.20.1's Fluids. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    /** WATER */
    public static final Fluid f_76193_ = new Fluid("water");
    /**
     * Lacks Minecraft's flowing water and lava.
     */
    public static final Fluid LAVA = new Fluid("lava");

    private Fluids() {
    }
}
