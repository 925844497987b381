package mobius.seedrenderer.mixin.dh;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import mobius.seedrenderer.compat.DhMixinCompatibility;
import mobius.seedrenderer.platform.Services;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.MixinService;

/**
 * Decides which Distant Horizons mixins apply, checking each against the Distant Horizons build that is loaded.
 */
public class DhMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("SeedRenderer");

    /** Mixins that only apply together with the listed others. */
    static final Map<String, List<String>> REQUIRES = Map.ofEntries(
            Map.entry("FullDataSourceV2RepoMixin", List.of("RepoWriteInvalidationMixin")),
            Map.entry("RepoWriteInvalidationMixin", List.of("FullDataSourceV2RepoMixin")),
            Map.entry("SqliteTuningMixin", List.of("RepoWriteInvalidationMixin")),
            Map.entry("ReloadCoalesceMixin", List.of("LodQuadTreeAccessor", "FullDataSourceV2RepoMixin")),
            Map.entry("SchedulerPriorityMixin", List.of("ExecutorNameAccessor")),
            Map.entry("GpuSideQuadMixin", List.of("SkipCpuSideQuadMixin", "LodQuadBuilderAccessor")),
            Map.entry("SkipCpuSideQuadMixin", List.of("GpuSideQuadMixin")),
            Map.entry("GpuTrialCaptureMixin", List.of("LodQuadBuilderAccessor")),
            Map.entry("QuadCountProbeMixin", List.of("LodQuadBuilderAccessor")));

    /**
     * Optional mixins, grouped by the system property (prefixed {@code seedrenderer.}) that turns them on. Off by
     * default; a property set to anything other than {@code false} turns its group on.
     */
    static final Map<String, List<String>> SWITCHES = Map.of(
            "renderProbe", List.of("AdjacencyDecodeProbeMixin", "FetchSplitProbeMixin", "QuadBuildProbeMixin",
                    "QuadCountProbeMixin", "QuadMergeProbeMixin", "RenderSectionProbeMixin",
                    "SectionLoadProbeMixin", "TransformProbeMixin", "LodQuadBuilderAccessor"),
            "gpuRender", List.of("GpuSideQuadMixin", "SkipCpuSideQuadMixin", "LodQuadBuilderAccessor"),
            "gpuTrial", List.of("GpuTrialCaptureMixin", "LodQuadBuilderAccessor"),
            "queueProbe", List.of("WorldGenerationQueueMixin"),
            "saveDelayMs", List.of("SaveDelayMixin"));

    /** Mixins left out on a dedicated server, which keeps Distant Horizons' own rules. */
    static final Set<String> NOT_ON_DEDICATED_SERVERS = Set.of(
            "WorldGenSpeedGateMixin", "StandInTerrainMixin");

    /** Mixins left out when the loaded Distant Horizons build has the named class, since that build does it itself. */
    static final Map<String, String> SUPERSEDED_BY = Map.of(
            "SqliteTuningMixin", "com.seibel.distanthorizons.api.enums.config.EDhApiDatabaseSyncMode");

    /** Setting {@code seedrenderer.inert=true} applies none of these mixins. */
    public static final boolean INERT = "true".equalsIgnoreCase(System.getProperty("seedrenderer.inert", "false"));

    private DhMixinCompatibility compatibility;
    private boolean dedicatedServer;
    private final Set<String> reported = new HashSet<>();

    @Override
    public void onLoad(String mixinPackage) {
        if (!Services.distantHorizonsPresent() || INERT) {
            return;
        }
        compatibility = new DhMixinCompatibility(DhMixinPlugin::readClass, mixinPackage, REQUIRES);
        dedicatedServer = isDedicatedServer(MixinService.getService().getSideName());
        LOGGER.info("SeedGen: checking its Distant Horizons changes against DH {}",
                compatibility.distantHorizonsVersion());
    }

    /** Reads a class through Mixin, untransformed if allowed, otherwise with transformers applied. */
    static ClassNode readClass(String className) throws Exception {
        IClassBytecodeProvider bytecode = MixinService.getService().getBytecodeProvider();
        try {
            return bytecode.getClassNode(className, false);
        } catch (IllegalArgumentException untransformedRefused) {
            // The transformed class is the fallback when the untransformed one is refused.
            return bytecode.getClassNode(className, true);
        }
    }

    /** Whether Mixin's side name is a server side. */
    static boolean isDedicatedServer(String sideName) {
        // Matched case-insensitively as a substring. A null side is not treated as a server.
        return sideName != null && sideName.toUpperCase(Locale.ROOT).contains("SERVER");
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Compatibility is null when Distant Horizons is absent or the plugin is inert, and then
        // every mixin is refused.
        if (compatibility == null) {
            return false;
        }
        // All the tables above are keyed by simple class name, so the package is stripped.
        String name = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // Switches are checked before anything else, so switched-off diagnostics are never logged
        // as left out.
        if (!switchedOn(name)) {
            return false;
        }
        String unwanted = unwantedHere(name);
        if (unwanted != null) {
            // The set makes each left-out mixin log only once, however often it is asked about.
            if (reported.add(name)) {
                LOGGER.info("SeedGen: leaving out {}: {}", name, unwanted);
            }
            return false;
        }
        String problem = compatibility.problem(mixinClassName);
        if (problem != null) {
            if (reported.add(name)) {
                LOGGER.warn("SeedGen: leaving out {} for this Distant Horizons build: {}", name, problem);
            }
            return false;
        }
        // Records that this mixin was applied, so it can be read back from elsewhere.
        System.setProperty("seedrenderer.applied." + name, "true");
        return true;
    }

    /** Why this mixin is left out here although the Distant Horizons build supports it, or null. */
    private String unwantedHere(String mixinName) {
        if (dedicatedServer && NOT_ON_DEDICATED_SERVERS.contains(mixinName)) {
            return "a dedicated server keeps Distant Horizons' own rule";
        }
        String supersededBy = SUPERSEDED_BY.get(mixinName);
        if (supersededBy != null && compatibility.hasClass(supersededBy)) {
            return "this Distant Horizons build does it itself";
        }
        return null;
    }

    /** True unless the mixin is a switched-off diagnostic in every group it belongs to. */
    static boolean switchedOn(String mixinName) {
        boolean switched = false;
        // Every switch that names this mixin gets to vote: it is on if any of them is set.
        for (Map.Entry<String, List<String>> entry : SWITCHES.entrySet()) {
            if (entry.getValue().contains(mixinName)) {
                switched = true;
                String value = System.getProperty("seedrenderer." + entry.getKey());
                // "false" is matched in any case after trimming. An empty value still turns the
                // group on.
                if (value != null && !"false".equalsIgnoreCase(value.trim())) {
                    return true;
                }
            }
        }
        // A mixin named by no switch is always on.
        return !switched;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

}
