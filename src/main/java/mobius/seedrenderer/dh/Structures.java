package mobius.seedrenderer.dh;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobius.seedrenderer.SeedRenderer;

/** The structure templates, one per kind, read once from the mod's data. */
public final class Structures {
    private static final List<String> KINDS = List.of(
        "village", "pillager_outpost", "desert_pyramid", "jungle_temple", "swamp_hut", "igloo");
    /** Published whole, after every template has been read. */
    private static volatile Map<String, TreeTemplate> templates;

    private Structures() {
    }

    /** Reads the templates on the first call; later calls return at once. */
    public static void load() {
        if (templates != null) {
            return;
        }
        synchronized (Structures.class) {
            if (templates != null) {
                return;
            }
            Map<String, TreeTemplate> loaded = new HashMap<>();
            for (String kind : KINDS) {
                String path = "/data/seedrenderer/structures/" + kind + ".nbt";
                try (InputStream in = Structures.class.getResourceAsStream(path)) {
                    if (in == null) {
                        throw new IllegalStateException("missing " + path);
                    }
                    // Centred on the footprint and standing on its lowest block.
                    loaded.put(kind, TreeTemplate.load(kind, in, TreeTemplate.Anchor.FOOTPRINT));
                } catch (Exception unreadable) {
                    // That kind is then never stamped.
                    SeedRenderer.LOGGER.warn("Seed Renderer could not read structure template {}", path, unreadable);
                }
            }
            templates = loaded;
        }
    }

    /** The template of a kind, or null when it was not read. */
    static TreeTemplate of(String kind) {
        Map<String, TreeTemplate> loaded = templates;
        return loaded == null ? null : loaded.get(kind);
    }
}
