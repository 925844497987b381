package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft 1.20.1's ListTag: tags of one type in order. */
public final class ListTag implements Tag {
    final List<Tag> tags = new ArrayList<>();
    byte elementType;

    @Override
    public byte getId() {
        return 9;
    }

    public ListTag add(Tag tag) {
        elementType = tag.getId();
        tags.add(tag);
        return this;
    }

    public int size() {
        return tags.size();
    }

    /** getCompound: an empty compound when the element is not one. */
    public CompoundTag m_128728_(int index) {
        return index < tags.size() && tags.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** getInt: 0 when the element is not an int. */
    public int m_128763_(int index) {
        return index < tags.size() && tags.get(index) instanceof ValueTag value && value.value() instanceof Integer i
                ? i : 0;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(tags.isEmpty() ? 0 : elementType);
        out.writeInt(tags.size());
        for (Tag tag : tags) {
            tag.write(out);
        }
    }
}
