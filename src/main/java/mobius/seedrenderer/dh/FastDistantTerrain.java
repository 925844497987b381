package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.enums.EDhApiDetailLevel;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGenerationStep;
import com.seibel.distanthorizons.coreapi.ModInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.config.SeedGenConfig.DistantTerrain;

/**
 * The distant-terrain modes. Full generates every detail level DH asks for up to
 * {@link ThroughputLimits#MAX_DETAIL_ABOVE_BLOCK} and leaves coarser ones to DH's down-sampling;
 * Smooth also answers the coarse levels, flushed as fills that DH pre-builds around the player later.
 */
public final class FastDistantTerrain {
    /** The first Distant Horizons version Smooth is offered on. */
    static final int[] SMOOTH_SINCE = {2, 2};
    /** The step coarse fills are flushed with: below LIGHT, so DH builds them again nearer the player. */
    static final EDhApiWorldGenerationStep FILL_STEP = EDhApiWorldGenerationStep.SURFACE;
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)");

    private FastDistantTerrain() {
    }

    /** The modes this Distant Horizons build supports. */
    public static List<DistantTerrain> availableChoices() {
        return smoothSupported()
                ? List.of(DistantTerrain.AUTO, DistantTerrain.SMOOTH, DistantTerrain.FULL)
                : List.of(DistantTerrain.AUTO, DistantTerrain.FULL);
    }

    /** Whether the configured mode generates fast (Smooth) distant terrain. */
    public static boolean enabled() {
        return enabled(SeedGenConfig.get().distantTerrain);
    }

    /** Whether this mode comes out as Smooth here: Auto is the best the build supports; Smooth falls back to Full without it. */
    public static boolean enabled(DistantTerrain mode) {
        return mode != DistantTerrain.FULL && smoothSupported();
    }

    /** The generation step a section of this detail is flushed with in Smooth mode. */
    public static EDhApiWorldGenerationStep stepFor(byte detailLevel) {
        return detailLevel > EDhApiDetailLevel.BLOCK.detailLevel + ThroughputLimits.MAX_DETAIL_ABOVE_BLOCK
                ? FILL_STEP : EDhApiWorldGenerationStep.LIGHT;
    }

    private static boolean smoothSupported() {
        try {
            // Read at run time: the constant compiled in would be the build compiled against.
            return atLeast((String) ModInfo.class.getField("VERSION").get(null), SMOOTH_SINCE);
        } catch (ReflectiveOperationException | LinkageError noVersion) {
            return false;
        }
    }

    /** Whether a version such as "2.3.4-b" is at least major.minor; an unreadable one is not. */
    static boolean atLeast(String version, int[] since) {
        Matcher matcher = VERSION.matcher(version);
        if (!matcher.lookingAt()) return false;
        int major = Integer.parseInt(matcher.group(1));
        return major != since[0] ? major > since[0] : Integer.parseInt(matcher.group(2)) >= since[1];
    }
}
