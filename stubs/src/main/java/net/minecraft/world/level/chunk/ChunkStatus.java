package net.minecraft.world.level.chunk;

/** Stand-in for Minecraft 1.20.1's ChunkStatus: how far a chunk is generated (the stand-in always goes all the way). */
public final class ChunkStatus {
    /** NOISE */
    public static final ChunkStatus f_62318_ = new ChunkStatus("noise");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
