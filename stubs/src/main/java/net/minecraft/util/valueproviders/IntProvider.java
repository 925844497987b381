package net.minecraft.util.valueproviders;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.util.RandomSource;

/**
 * Stand-in for Minecraft 1.20.1's IntProvider: a constant (a bare number in JSON) or a uniform
 * range ({@code {"type": "minecraft:uniform", "min_inclusive": a, "max_inclusive": b}}).
 */
public abstract class IntProvider {
    /** CODEC */
    public static final Codec<IntProvider> f_146531_ = Codec.of(IntProvider::encode, IntProvider::decode);

    /** sample */
    public abstract int m_214085_(RandomSource random);

    public static IntProvider constant(int value) {
        return new IntProvider() {
            @Override
            public int m_214085_(RandomSource random) {
                return value;
            }

            @Override
            JsonElement json() {
                return new JsonPrimitive(value);
            }
        };
    }

    public static IntProvider uniform(int min, int max) {
        return new IntProvider() {
            @Override
            public int m_214085_(RandomSource random) {
                return random.m_216339_(min, max);
            }

            @Override
            JsonElement json() {
                JsonObject json = new JsonObject();
                json.addProperty("type", "minecraft:uniform");
                json.addProperty("min_inclusive", min);
                json.addProperty("max_inclusive", max);
                return json;
            }
        };
    }

    abstract JsonElement json();

    private static DataResult<JsonElement> encode(IntProvider provider) {
        return DataResult.success(provider.json());
    }

    private static DataResult<IntProvider> decode(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return DataResult.success(constant(json.getAsInt()));
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if ("minecraft:uniform".equals(String.valueOf(object.has("type") ? object.get("type").getAsString() : ""))
                    && object.has("min_inclusive") && object.has("max_inclusive")) {
                return DataResult.success(uniform(object.get("min_inclusive").getAsInt(),
                        object.get("max_inclusive").getAsInt()));
            }
        }
        // Only bare numbers and minecraft:uniform decode here; Minecraft's codec also accepts its
        // other provider types and rejects a uniform whose max is below min.
        return DataResult.error("Not an int provider: " + json);
    }
}
