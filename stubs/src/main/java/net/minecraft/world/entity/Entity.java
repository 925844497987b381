package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1's Entity: something with a level and a position. */
public class Entity {
    private Level level;
    private Vec3 position = new Vec3(0, 0, 0);

    public Entity(Level level) {
        this.level = level;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public void moveTo(Level level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }
}
