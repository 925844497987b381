/*
 * Tests the DH mixin plugin in two ways. Whole host runs go through HostRun, which feeds the same
 * script lines to a fresh temporary directory and returns its output. Direct calls check how
 * switch properties and side names are read. The property test sets system properties and clears
 * them in a finally block, so they cannot leak into other tests.
 */
package mobius.seedrenderer.mixin.dh;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import mobius.seedrenderer.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mixin plugin's check at start, and DH idle in dimensions without players. */
class DhMixinPluginTest {
    /**
     * JUnit gives each test its own directory; each run then uses a different subfolder of it.
     */
    @TempDir
    Path dir;

    /**
     * A player logs into the overworld, then DH generation is asked about for the nether and then
     * the overworld.
     */
    private static final String[] LINES = {"login bob 4 overworld", "dhworldgen nether", "dhworldgen overworld"};

    @Test
    void mixinWovenStopsGenerationWhereNoPlayerIs() throws Exception {
        String out = HostRun.run(dir.resolve("sp"), List.of("--seed", "42"), LINES);
        // The start check line shows that the mixins were applied; the nether, which has no
        // player, must report false.
        assertTrue(out.contains("SeedGen: checking its Distant Horizons changes against DH 2.3.4-b")
                && out.contains("generates in nether: false") && out.contains("generates in overworld: true"), out);
    }

    /** Inert applies no mixin; a dedicated server's levels keep DH's answer. */
    @Test
    void inertAndDedicatedKeepDhsAnswer() throws Exception {
        // This overload takes JVM options before the program arguments, so inert mode is set as a
        // system property.
        String inert = HostRun.run(dir.resolve("inert"), List.of("-Dseedrenderer.inert=true"), List.of("--seed", "42"), LINES);
        assertTrue(!inert.contains("SeedGen: checking") && inert.contains("generates in nether: true"), inert);
        String dedicated = HostRun.run(dir.resolve("ded"), List.of("--seed", "42", "--dedicated"), LINES);
        // On a dedicated server the check still runs, but the nether keeps reporting true.
        assertTrue(dedicated.contains("SeedGen: checking") && dedicated.contains("generates in nether: true"), dedicated);
    }

    /** A diagnostic is on when any switch naming it is set to anything but "false", even empty. */
    @Test
    void switchesVoteAcrossTheirGroups() {
        try {
            // With no switch property set, this name is on.
            assertTrue(DhMixinPlugin.switchedOn("IdleDimensionGenMixin"));
            // Spaces and capitals around false still count as false, so the value is trimmed and
            // compared without regard to case.
            System.setProperty("seedrenderer.renderProbe", " FALSE ");
            assertFalse(DhMixinPlugin.switchedOn("LodQuadBuilderAccessor"));
            System.setProperty("seedrenderer.gpuTrial", "");
            // An empty gpuTrial value turns the name back on even though renderProbe says false:
            // one group voting on is enough.
            assertTrue(DhMixinPlugin.switchedOn("LodQuadBuilderAccessor"));
            // This name stays off, so gpuTrial does not name it, while renderProbe's false still
            // does.
            assertFalse(DhMixinPlugin.switchedOn("QuadCountProbeMixin"));
        } finally {
            System.clearProperty("seedrenderer.renderProbe");
            System.clearProperty("seedrenderer.gpuTrial");
        }
    }

    @Test
    void onlyServerSidesAreDedicated() {
        assertTrue(DhMixinPlugin.isDedicatedServer("server") && DhMixinPlugin.isDedicatedServer("DEDICATED_SERVER"));
        // A null side gives false rather than throwing.
        assertFalse(DhMixinPlugin.isDedicatedServer("CLIENT") || DhMixinPlugin.isDedicatedServer(null));
    }
}
