package net.minecraftforge.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Part of the stand-in for Forge's launcher: its class loader loads the game, the mods and their
 * libraries itself, passing each class's bytes through Mixin; the JDK, Mixin, ASM, logging and the
 * launcher come from its parent.
 */
final class TransformingClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "org.slf4j.", "net.minecraftforge.launch."};

    static {
        registerAsParallelCapable();
    }

    private IMixinTransformer transformer;

    TransformingClassLoader(URL[] classPath, ClassLoader parent) {
        super(classPath, parent);
    }

    void useTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /** The class's bytes as stored on the class path, or null (the JDK's own are left to the parent). */
    byte[] bytesOf(String name) throws IOException {
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null) {
            return null;
        }
        try (InputStream in = resource.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = bytesOf(name);
                } catch (IOException unreadable) {
                    throw new ClassNotFoundException(name, unreadable);
                }
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                if (transformer != null) {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
