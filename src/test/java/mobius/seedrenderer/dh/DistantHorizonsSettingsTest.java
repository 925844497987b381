package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.core.config.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import mobius.seedrenderer.HostRun;
import mobius.seedrenderer.config.SeedGenConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Throughput, distant-terrain mode and extended distance handed to DH; the stats line. */
class DistantHorizonsSettingsTest {
    @TempDir
    Path dir;

    /**
     * Each name gets its own subdirectory, so two runs in one test never share a config.
     */
    private String run(String name, String config, List<String> options, String... lines) throws Exception {
        Files.createDirectories(dir.resolve(name + "/config"));
        Files.writeString(dir.resolve(name + "/config/seedgen.json"), config);
        return HostRun.run(dir.resolve(name), options, lines);
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + " missing from\n" + out);
    }

    @Test
    void settingsReachDhAtStart() throws Exception {
        String[] lines = {"dhconfig", "lod overworld 0 0 6", "lod overworld 0 0 8"};
        // Conservative throughput gives 8 in flight, an upload budget of 8 and priority 1. FULL
        // caps detail at 6, so the detail 8 request is refused.
        assertHas(run("full", "{\"throughput\": \"CONSERVATIVE\", \"distantTerrain\": \"FULL\", \"extendedDistanceChunks\": 8192}",
                List.of("--seed", "42"), lines), "render distance = 8192 (default 256, max 8192)", "queue size = 64 ",
                "in flight = 8 ", "upload budget = 8 ", "priority = 1 ", "detail 6, blocks from 0, 0: 4096 columns written, step LIGHT",
                "detail 8 is above the generator's largest, 6");
        // Balanced and Auto by default; a dedicated server keeps DH's distance limit.
        assertHas(run("smooth", "{\"extendedDistanceChunks\": 8192}", List.of("--seed", "42", "--dedicated"), lines),
                "render distance = 256 (default 256, max 4096)", "queue size = 64 ", "in flight = 16 ", "upload budget = 16 ",
                "priority = 4 ", "detail 6, blocks from 0, 0: 4096 columns written, step LIGHT",
                "detail 8, blocks from 0, 0: 4096 columns written, step SURFACE");
    }

    @Test
    void statsLineEvery250Sections() throws Exception {
        String[] lines = new String[251];
        // 250 distinct positions, x from 0 to 996 in steps of 4.
        for (int i = 0; i < 250; i++) lines[i] = "lod overworld " + i * 4 + " 0 0";
        // Waits for the stats line before the console is told to stop.
        lines[250] = "#wait [dhstats]";
        String out = run("stats", "{}", List.of("--seed", "42"), lines);
        // The pattern pins each field of the line in order and lets the CPU time match any number.
        assertTrue(Pattern.compile("\\[dhstats] 250 sections, .*\\| dbSkip 0/0 \\| queue probe off \\|.*"
                + "\\| saves as DH times them \\| 4 DH workers: [\\d.]+ s CPU, \\d+% of all \\| 0:250").matcher(out).find(), out);
    }

    /** Smooth is offered from DH 2.2; a version that does not read as major.minor offers no Smooth. */
    @Test
    void smoothNeedsDistantHorizonsTwoPointTwo() {
        int[] since = {2, 2};
        // 10.0.1 passes, so the parts are compared as numbers, not as text.
        assertTrue(FastDistantTerrain.atLeast("10.0.1", since));
        // 2.1.9-a is below 2.2; dev does not read as major.minor, so it fails.
        assertFalse(FastDistantTerrain.atLeast("2.1.9-a", since) || FastDistantTerrain.atLeast("dev", since));
    }

    /** Lifted while on, DH's own setting back when off; at or below DH's limit it is off. */
    @Test
    void extendedDistanceLiftsAndRestores() {
        SeedGenConfig config = SeedGenConfig.get();
        // DH's own setting before any lift, which must come back when the lift ends.
        Config.renderDistance.set(300);
        try {
            // Two lifts in a row: restoring must still give 300, not the first lifted value.
            for (int chunks : new int[]{8192, 16384}) {
                config.extendedDistanceChunks = chunks;
                ExtendedRenderDistance.onSettingChanged();
            }
            assertEquals(16384, Config.renderDistance.get());
            // 4096 is at DH's limit, so the extended distance is off.
            config.extendedDistanceChunks = 4096;
            ExtendedRenderDistance.onSettingChanged();
            assertEquals(300, Config.renderDistance.get());
            // With the lift off, DH's own cap applies again, and 5000 reads back as 4096.
            Config.renderDistance.set(5000);
            assertEquals(4096, Config.renderDistance.get());
        } finally {
            // The config and DH's setting outlive the test, so both are reset.
            config.extendedDistanceChunks = 0;
            Config.renderDistance.set(Config.renderDistance.getDefaultValue());
        }
    }
}
