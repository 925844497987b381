package net.minecraft.util;

/** Stand-in for Minecraft 1.20.1's KeyDispatchDataCodec: the codec type density functions name. */
public final class KeyDispatchDataCodec<A> {
}
