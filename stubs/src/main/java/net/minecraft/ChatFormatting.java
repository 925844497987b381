package net.minecraft;

/** Stand-in for Minecraft 1.20.1's ChatFormatting: text colours (the console prints plain text). */
public enum ChatFormatting {
    DARK_GRAY, GRAY, WHITE, AQUA, YELLOW, RED
}
