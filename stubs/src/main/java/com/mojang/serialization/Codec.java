package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Function;

/**
 * Stand-in for DataFixerUpper's Codec (not served): encodes a value to JSON and parses it back.
 */
public interface Codec<A> {
    DataResult<JsonElement> encodeJson(A value);

    DataResult<A> decodeJson(JsonElement json);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        // DataFixerUpper encodes straight into the ops format; this stub always builds a Gson
        // tree, then converts it.
        return encodeJson(value).map(ops::fromJson);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decodeJson(ops.toJson(input));
    }

    static <A> Codec<A> of(Function<A, DataResult<JsonElement>> encoder,
                           Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(A value) {
                return encoder.apply(value);
            }

            @Override
            public DataResult<A> decodeJson(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }
}
