package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft 1.20.1's NBT Tag: one value of the binary NBT format. */
public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;
}
