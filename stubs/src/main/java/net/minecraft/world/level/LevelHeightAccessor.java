package net.minecraft.world.level;

/** Stand-in for Minecraft 1.20.1's LevelHeightAccessor: a world's vertical extent. */
public interface LevelHeightAccessor {
    /** getMinBuildHeight */
    int m_141937_();

    /** getHeight */
    int m_141928_();
}
