/*
 * Constructs, through a public no-argument constructor, each @Mod class in a class-path root
 * holding META-INF/mods.toml whose annotation value is one of that file's mod ids.
 */
package net.minecraftforge.server.console;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.fml.common.Mod;

/**
 * Stand-in for Forge's mod loading: each class-path root holding META-INF/mods.toml is a mod file;
 * the classes there annotated {@code @Mod} with one of its mod ids are constructed, as Forge does.
 */
final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final byte[] MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);

    private ModLoader() {
    }

    static void constructMods() throws Exception {
        // The launcher's loader: its own roots only, not its parent's copies of them.
        java.net.URLClassLoader loader = (java.net.URLClassLoader) ModLoader.class.getClassLoader();
        for (URL modsToml : Collections.list(loader.findResources("META-INF/mods.toml"))) {
            List<String> ids = new ArrayList<>();
            try (InputStream in = modsToml.openStream()) {
                // This regex takes every modId = "…" anywhere in the text, so ids from dependency
                // tables count too, unlike Forge, which parses mods.toml as TOML and reads mod ids
                // only from [[mods]] entries.
                Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
            for (String className : classesOf(modsToml)) {
                Class<?> type = Class.forName(className, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && ids.contains(mod.value())) {
                    type.getConstructor().newInstance();
                }
            }
        }
    }

    /** The mod file's classes that carry the @Mod annotation. */
    private static List<String> classesOf(URL modsToml) throws IOException {
        List<String> found = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            var jar = ((JarURLConnection) modsToml.openConnection()).getJarFile();
            for (var entry : Collections.list(jar.entries())) {
                if (entry.getName().endsWith(".class")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        if (marked(in.readAllBytes())) {
                            found.add(entry.getName().replace('/', '.').replaceAll("\\.class$", ""));
                        }
                    }
                }
            }
            return found;
        }
        Path root;
        try {
            root = Path.of(modsToml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException bad) {
            throw new IOException(bad);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (marked(Files.readAllBytes(file))) {
                    String relative = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    found.add(relative.substring(0, relative.length() - ".class".length()));
                }
            }
        }
        return found;
    }

    private static boolean marked(byte[] bytes) {
        outer:
        for (int i = 0; i <= bytes.length - MOD_ANNOTATION.length; i++) {
            for (int j = 0; j < MOD_ANNOTATION.length; j++) {
                if (bytes[i + j] != MOD_ANNOTATION[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
