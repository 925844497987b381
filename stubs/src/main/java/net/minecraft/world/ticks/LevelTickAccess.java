package net.minecraft.world.ticks;

/** Stand-in for Minecraft 1.20.1's LevelTickAccess: where scheduled ticks go. */
public interface LevelTickAccess<T> {
    boolean hasScheduledTick(Object pos, T type);
}
