package mobius.seedrenderer.platform;

import java.nio.file.Path;

/**
 * What the core needs from the loader it runs on; each loader's entry point ships one, found through
 * {@link java.util.ServiceLoader}.
 */
public interface Platform {
    /** The loader's name, for the log. */
    String name();

    /** Where the loader keeps config files. */
    Path configDir();

    /** Whether the loader has the mod with this id. */
    boolean isModLoaded(String modId);

    /** Whether this is a dedicated server rather than a client. */
    boolean dedicatedServer();
}
