package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.util.valueproviders.IntProvider;

/**
 * Stand-in for Minecraft 1.20.1's PlacementModifier: one step of where and how often a feature is
 * placed, kept as the game's JSON form (the stand-in world places no features itself).
 */
public final class PlacementModifier {
    /** CODEC (encoding only). */
    public static final Codec<PlacementModifier> f_191842_ = Codec.of(modifier -> DataResult.success(modifier.json),
            json -> DataResult.error("Reading placement modifiers is not modelled"));

    private final JsonObject json;

    private PlacementModifier(String type) {
        this.json = new JsonObject();
        this.json.addProperty("type", "minecraft:" + type);
    }

    public static PlacementModifier count(IntProvider count) {
        PlacementModifier modifier = new PlacementModifier("count");
        modifier.json.add("count", IntProvider.f_146531_.encodeStart(JsonOps.INSTANCE, count).result().orElseThrow());
        return modifier;
    }

    public static PlacementModifier heightmap() {
        PlacementModifier modifier = new PlacementModifier("heightmap");
        modifier.json.addProperty("heightmap", "MOTION_BLOCKING");
        return modifier;
    }
}
