package net.minecraft.world.level.block.entity;

/** Stand-in for Minecraft 1.20.1's BlockEntity (the stand-in world has none). */
public class BlockEntity {
}
