package com.mojang.serialization;

import com.google.gson.JsonElement;

/**
 * Stand-in for DataFixerUpper's DynamicOps (not served): a format that values are encoded into.
 * Every format here is JSON underneath, so an ops only converts to and from a JSON tree.
 */
public interface DynamicOps<T> {
    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}
