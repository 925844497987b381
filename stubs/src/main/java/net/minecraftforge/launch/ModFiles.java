package net.minecraftforge.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

/** Part of the stand-in for Forge's launcher: finds the mod files, roots holding META-INF/mods.toml, as Forge does. */
final class ModFiles {
    private ModFiles() {
    }

    /** The mixin configs the mods' manifests name (MixinConfigs). */
    static List<String> mixinConfigs(java.net.URLClassLoader loader) throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL modsToml : Collections.list(loader.findResources("META-INF/mods.toml"))) {
            String root = modsToml.toString().substring(0, modsToml.toString().length() - "mods.toml".length());
            try (InputStream in = new URL(root + "MANIFEST.MF").openStream()) {
                String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (names != null) {
                    for (String name : names.split(",")) {
                        configs.add(name.trim());
                    }
                }
            } catch (IOException noManifest) {
                // A mod without a manifest brings no mixins.
            }
        }
        return configs;
    }
}
