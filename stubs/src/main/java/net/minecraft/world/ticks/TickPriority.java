package net.minecraft.world.ticks;

/** Stand-in for Minecraft 1.20.1's TickPriority. */
public enum TickPriority {
    NORMAL
}
