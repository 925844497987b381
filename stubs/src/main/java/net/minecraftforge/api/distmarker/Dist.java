package net.minecraftforge.api.distmarker;

/** Stand-in for Forge 1.20.1's Dist: which side the game runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
