package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Stand-in for Minecraft 1.20.1's NbtIo: gzip-compressed binary NBT, read and written. */
public final class NbtIo {
    private NbtIo() {
    }

    /** readCompressed */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        if (data.readByte() != 10) {
            throw new IOException("Root tag must be a compound");
        }
        data.readUTF();
        return (CompoundTag) read(data, (byte) 10, 0);
    }

    public static void writeCompressed(CompoundTag root, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new GZIPOutputStream(out))) {
            data.writeByte(10);
            data.writeUTF("");
            root.write(data);
        }
    }

    private static Tag read(DataInput in, byte type, int depth) throws IOException {
        // The game stops deep nesting past 512 with a RuntimeException, not an IOException as this
        // stub does, so code that catches only IOException sees a different failure here than in
        // the game.
        if (depth > 512) {
            throw new IOException("NBT nested too deeply");
        }
        switch (type) {
            case 1: return new ValueTag(type, in.readByte());
            case 2: return new ValueTag(type, in.readShort());
            case 3: return new ValueTag(type, in.readInt());
            case 4: return new ValueTag(type, in.readLong());
            case 5: return new ValueTag(type, in.readFloat());
            case 6: return new ValueTag(type, in.readDouble());
            case 7: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new ValueTag(type, bytes);
            }
            case 8: return new ValueTag(type, in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                list.elementType = elementType;
                for (int i = 0; i < size; i++) {
                    list.tags.add(read(in, elementType, depth + 1));
                }
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (byte child = in.readByte(); child != 0; child = in.readByte()) {
                    String name = in.readUTF();
                    compound.tags.put(name, read(in, child, depth + 1));
                }
                return compound;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.readInt();
                }
                return new ValueTag(type, ints);
            }
            case 12: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.readLong();
                }
                return new ValueTag(type, longs);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
