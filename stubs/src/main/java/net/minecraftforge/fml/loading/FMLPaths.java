package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Stand-in for Forge 1.20.1's FMLPaths: the game folder and its config folder. */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Set by the launcher from its run folder. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return gameDir.resolve(relative).toAbsolutePath().normalize();
    }
}
