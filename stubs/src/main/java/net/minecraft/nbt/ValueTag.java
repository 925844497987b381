package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft 1.20.1's numeric, string and array NBT tags: a typed value. */
public record ValueTag(byte getId, Object value) implements Tag {
    public static ValueTag ofInt(int value) {
        return new ValueTag((byte) 3, value);
    }

    public static ValueTag ofString(String value) {
        return new ValueTag((byte) 8, value);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        // The game has a separate class per tag type; here one record holds any value, and a value
        // whose class does not match getId fails with ClassCastException on write.
        switch (getId) {
            case 1 -> out.writeByte((Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 7 -> {
                byte[] bytes = (byte[]) value;
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            case 8 -> out.writeUTF((String) value);
            case 11 -> {
                int[] ints = (int[]) value;
                out.writeInt(ints.length);
                for (int i : ints) {
                    out.writeInt(i);
                }
            }
            case 12 -> {
                long[] longs = (long[]) value;
                out.writeInt(longs.length);
                for (long l : longs) {
                    out.writeLong(l);
                }
            }
            default -> throw new IOException("Not a value tag: " + getId);
        }
    }
}
