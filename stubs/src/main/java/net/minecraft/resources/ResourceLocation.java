package net.minecraft.resources;

/** Stand-in for Minecraft 1.20.1's ResourceLocation: a namespaced id such as {@code minecraft:stone}. */
public final class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        int colon = id.indexOf(':');
        this.namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        this.path = colon >= 0 ? id.substring(colon + 1) : id;
        // A colon with nothing before it, as in ":stone", throws here, but Minecraft reads it as
        // minecraft:stone; failures here are IllegalArgumentException, not Minecraft's
        // ResourceLocationException.
        if (namespace.isEmpty() || !valid(namespace, false) || !valid(path, true)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + id);
        }
    }

    public ResourceLocation(String namespace, String path) {
        this(namespace + ":" + path);
    }

    private static boolean valid(String text, boolean slashes) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-'
                    || slashes && c == '/';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** tryParse: null when the text is not a valid location. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation o && namespace.equals(o.namespace) && path.equals(o.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
