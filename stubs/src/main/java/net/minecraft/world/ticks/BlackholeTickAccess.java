package net.minecraft.world.ticks;

/** Stand-in for Minecraft 1.20.1's BlackholeTickAccess: tick access that keeps nothing. */
public final class BlackholeTickAccess {
    private BlackholeTickAccess() {
    }

    /** emptyLevelList */
    public static <T> LevelTickAccess<T> m_193145_() {
        return (pos, type) -> false;
    }
}
