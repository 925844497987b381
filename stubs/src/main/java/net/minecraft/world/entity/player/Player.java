package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1's Player: an entity with a name. */
public class Player extends Entity {
    private final String name;

    public Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public String name() {
        return name;
    }
}
