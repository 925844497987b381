package net.minecraftforge.launch;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Forge 1.20.1's launcher (the part ModLauncher plays): reads the side and the mods from
 * the console options, boots Mixin with a small service of its own, adds the mods' mixin configs, and
 * runs the host console through one transforming class loader.
 */
public final class Launcher {
    static TransformingClassLoader loader;
    static String side = "CLIENT";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        side = options.contains("--dedicated") ? "SERVER" : "CLIENT";
        String dir = valueOf(options, "--dir", "run");
        List<String> mods = new ArrayList<>(List.of("minecraft", "forge"));
        if (!options.contains("--no-dh")) {
            mods.add("distanthorizons");
        }
        for (String mod : valueOf(options, "--mods", "").split(",")) {
            if (!mod.isEmpty()) {
                mods.add(mod);
            }
        }
        // Read by Forge's stand-in classes inside the loader, before any mod code runs.
        System.setProperty("forge.standin.gameDir", Path.of(dir).toAbsolutePath().toString());
        System.setProperty("forge.standin.dist", side.equals("SERVER") ? "DEDICATED_SERVER" : "CLIENT");
        System.setProperty("forge.standin.mods", String.join(",", mods));

        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(new File(entry).toURI().toURL());
        }
        loader = new TransformingClassLoader(classPath.toArray(new URL[0]), Launcher.class.getClassLoader());
        MixinBootstrap.init();
        for (String config : ModFiles.mixinConfigs(loader)) {
            Mixins.addConfiguration(config);
        }
        StandInMixinService.enterDefaultPhase();
        loader.useTransformer(StandInMixinService.transformer());

        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass("net.minecraftforge.server.console.HostConsole").getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }

    private static String valueOf(List<String> options, String name, String fallback) {
        int at = options.indexOf(name);
        return at >= 0 && at + 1 < options.size() ? options.get(at + 1) : fallback;
    }
}
