/*
 * Starts the host console with a prepared seedgen.json or none at all, clicks through the config
 * and Distant Horizons screens by typed commands, and checks the printed screens and the file left
 * behind. The temp dir is an instance field, so each test starts from an empty folder.
 */
package mobius.seedrenderer.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mobius.seedrenderer.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** seedgen.json, the config screen, the SeedGen button and the extended distance. */
class ConfigScreenTest {
    @TempDir
    Path dir;

    private String startWith(String json, String... lines) throws Exception {
        // The file is written before the run so the mod reads it at start.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/seedgen.json"), json);
        return HostRun.run(dir, List.of(), lines);
    }

    @Test
    void screenEditsEverySettingAndCloseSavesAndLiftsTheDistance() throws Exception {
        // Each click changes one setting. The three Extended clicks are expected to show Off at
        // 0.04, 131072 chunks at 1 and, last, 8192, which is the value saved. close saves the
        // settings, and dhconfig then prints the distance handed to Distant Horizons.
        String run = HostRun.run(dir, List.of(), "screen config", "click SeedGen", "click Distant",
                "click Extended 0.04", "click Extended 1", "click Extended 0.2", "click Structures", "click Trees",
                "click Water", "click Throughput", "close", "dhconfig");
        assertTrue(run.contains("[Distant terrain: Auto (Smooth)]  Auto: best mode for your DH"), run);
        assertTrue(run.contains("[Extended distance: Off]") && run.contains("[Extended distance: 131072 chunks]"), run);
        assertTrue(run.contains("Distant Horizons render distance = 8192"), run);
        String saved = Files.readString(dir.resolve("config/seedgen.json"));
        // The keys are matched in the order the file writes them.
        assertTrue(saved.matches("(?s).*\"enabled\": false,\\s*\"structures\": true,\\s*\"trees\": false,"
                + "\\s*\"waterFeatures\": false,\\s*\"distantTerrain\": \"SMOOTH\",\\s*\"extendedDistanceChunks\": 8192,"
                + "\\s*\"throughput\": \"AGGRESSIVE\".*"), saved);
    }

    @Test
    void seedGenButtonOnDistantHorizonsScreenOpensTheModsScreenAndReturns() throws Exception {
        String run = HostRun.run(dir, List.of(), "screen dh", "click SeedGen", "close");
        // The Distant Horizons screen must come back after close, with its SeedGen button shown
        // again.
        assertTrue(run.matches("(?s).*Screen \"Distant Horizons\" \\[]\\n  \\[SeedGen]\\n"
                + "Screen \"Distant Horizons SeedGen\".*Screen \"Distant Horizons\" \\[]\\n  \\[SeedGen].*"), run);
    }

    @Test
    void withoutDistantHorizonsTheDefaultsAreWrittenAndAutoMeansFull() throws Exception {
        // Without Distant Horizons, Auto resolves to full detail, and one click moves to Full
        // detail itself.
        String run = HostRun.run(dir, List.of("--no-dh"), "screen config", "click Distant");
        assertTrue(run.contains("[Distant terrain: Auto (Full detail)]") && run.contains("[Distant terrain: Full detail]"), run);
        assertTrue(Files.readString(dir.resolve("config/seedgen.json")).contains("\"throughput\": \"BALANCED\""));
    }

    @Test
    void oldNamesAreReadAndNullsOrUnknownNamesFilled() throws Exception {
        // FASTEST is an old name and reads as Smooth, TURBO is unknown and falls back to Balanced,
        // and trees keeps its given false.
        String run = startWith("{\"distantTerrain\": \"FASTEST\", \"throughput\": \"TURBO\", \"trees\": false}", "screen config");
        assertTrue(run.contains("[Distant terrain: Smooth]") && run.contains("[Trees: OFF]")
                && run.contains("[Throughput: Balanced]"), run);
        run = startWith("{\"distantTerrain\": null, \"throughput\": null}", "screen config");
        assertTrue(run.contains("[Distant terrain: Auto (Smooth)]") && run.contains("[Throughput: Balanced]"), run);
    }

    @Test
    void anEmptyOrUnreadableFileFallsBackToDefaults() throws Exception {
        // An empty file gives the defaults quietly; the cut-off JSON below logs Could not read and
        // gives them too.
        String run = startWith("", "screen config");
        assertTrue(run.contains("[Throughput: Balanced]"), run);
        run = startWith("{\"trees\": ", "screen config");
        assertTrue(run.contains("Could not read") && run.contains("[Throughput: Balanced]"), run);
    }
}
