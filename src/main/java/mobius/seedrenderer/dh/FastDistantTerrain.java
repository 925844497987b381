package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGenerationStep;

import java.util.List;

import mobius.seedrenderer.config.SeedGenConfig;

public final class FastDistantTerrain {
    public static List<SeedGenConfig.DistantTerrain> availableChoices() { throw new UnsupportedOperationException("not yet"); }
    public static boolean enabled() { throw new UnsupportedOperationException("not yet"); }
    public static boolean enabled(SeedGenConfig.DistantTerrain mode) { throw new UnsupportedOperationException("not yet"); }
    public static EDhApiWorldGenerationStep stepFor(byte detailLevel) { throw new UnsupportedOperationException("not yet"); }
}
