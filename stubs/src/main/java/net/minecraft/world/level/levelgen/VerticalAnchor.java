package net.minecraft.world.level.levelgen;

import com.google.gson.JsonObject;

/** Stand-in for Minecraft 1.20.1's VerticalAnchor: a height, absolute or from the world's bottom or top. */
public record VerticalAnchor(String kind, int value) {
    public static VerticalAnchor absolute(int y) {
        return new VerticalAnchor("absolute", y);
    }

    public static VerticalAnchor aboveBottom(int blocks) {
        return new VerticalAnchor("above_bottom", blocks);
    }

    public static VerticalAnchor belowTop(int blocks) {
        return new VerticalAnchor("below_top", blocks);
    }

    public int resolveY(int minY, int height) {
        return switch (kind) {
            case "above_bottom" -> minY + value;
            case "below_top" -> minY + height - 1 - value;
            // Any kind other than above_bottom or below_top resolves as an absolute y here; the
            // game's anchors are three fixed types, so no other kind exists there.
            default -> value;
        };
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty(kind, value);
        return json;
    }
}
