package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Stand-in for Forge 1.20.1's FMLEnvironment: the side, set by the launcher. */
public final class FMLEnvironment {
    public static final Dist dist = Dist.valueOf(System.getProperty("forge.standin.dist", "CLIENT"));

    private FMLEnvironment() {
    }
}
