package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft 1.20.1's CompoundTag: named tags. */
public final class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    public CompoundTag put(String key, Tag tag) {
        tags.put(key, tag);
        return this;
    }

    /** contains(key, type); type 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == 99 && tag.getId() >= 1 && tag.getId() <= 6);
    }

    /** getInt: 0 when absent or not a number. */
    public int m_128451_(String key) {
        return tags.get(key) instanceof ValueTag value && value.value() instanceof Number n ? n.intValue() : 0;
    }

    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof ValueTag value && value.value() instanceof String s ? s : "";
    }

    /** getList: empty unless the list holds elements of that type. */
    public ListTag m_128437_(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.elementType == elementType || list.size() == 0)
                ? list : new ListTag();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }
}
