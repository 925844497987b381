package mobius.seedrenderer.platform;

import java.nio.file.Path;

public final class Services {
    public interface Platform {
        String name();
        Path configDir();
    }
    public static Platform platform() { throw new UnsupportedOperationException("not yet"); }
    public static boolean distantHorizonsPresent() { throw new UnsupportedOperationException("not yet"); }
}
