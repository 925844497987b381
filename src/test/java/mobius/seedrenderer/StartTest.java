package mobius.seedrenderer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, the sampler commands, permissions, start-up validation and the greeting. */
class StartTest {
    @TempDir
    static Path dir;
    private static String run;

    @BeforeAll
    static void start() throws Exception {
        // The #wait lines hold each later command back until the benchmark before it has printed
        // its result. The login comes after them, so the probe refused to bob is the last command.
        // The first validate, with 0, is the bad argument the refusal test looks for.
        run = HostRun.run(dir.resolve("a"), List.of("--seed", "42"),
                "/seedrenderer validate 0 100",
                "/seedrenderer validate 300 400",
                "/seedrenderer benchmarkchunks 4",
                "#wait speedup",
                "/seedrenderer benchmark 2000 4",
                "#wait seed sampler",
                "login bob 0",
                "/seedrenderer probe 0 0");
    }

    @Test
    void startsAndBindsIntoDistantHorizons() {
        assertTrue(run.contains("Seed Renderer loaded on Forge"), run);
        assertTrue(run.contains("Seed Renderer in minecraft:overworld: NoiseBasedChunkGenerator"), run);
    }

    @Test
    void withoutDistantHorizonsOnlyWarns() throws Exception {
        String alone = HostRun.run(dir.resolve("b"), List.of("--seed", "42", "--no-dh"));
        assertTrue(alone.contains("Distant Horizons is not installed"), alone);
        assertFalse(alone.contains("Seed Renderer in minecraft:overworld"), alone);
    }

    @Test
    void validateReportsAccuracyAndThroughput() {
        assertTrue(run.contains("=== Seed Renderer :: sampler validation ==="), run);
        assertTrue(run.contains("seed 42   samples 300   radius 400   centre 0,0"), run);
        assertTrue(run.contains("scan/full        exact 100.0%"), run);
    }

    @Test
    void benchmarkResultsFollowFromItsThread() {
        assertTrue(run.contains("Seed Renderer benchmarking 2000 columns"), run);
        // 2000 columns were asked for and 2025 are run: 45 × 45, the smallest square at or above
        // 2000.
        assertTrue(run.contains("Seed Renderer benchmark — single thread, 2025 columns, spacing 4"), run);
    }

    @Test
    void benchmarkChunksComparesWithVanilla() {
        assertTrue(run.contains("Generating 4 fresh chunks with vanilla"), run);
        assertTrue(run.matches("(?s).*vanilla chunk generation +[0-9.]+ us/chunk.*speedup +[0-9.]+x.*"), run);
    }

    @Test
    void refusesBadArgumentsAndPlayersBelowLevelTwo() {
        assertTrue(run.contains("Integer must not be less than 1, found 0"), run);
        // bob is at level 0, so he is refused the level-two command and no probe output appears at
        // all.
        assertTrue(run.contains("[bob] Unknown or incomplete command"), run);
        assertFalse(run.contains("Seed Renderer probe @ 0, 0"), run);
    }

    @Test
    void startupValidationLogsThenHalts() throws Exception {
        // The property asks for start-up validation of 200 samples over radius 300. The probe line
        // after it is never answered because the server halts.
        String halted = HostRun.run(dir.resolve("c"), List.of("-Dseedrenderer.validate=200:300"),
                List.of("--seed", "5"), "/seedrenderer probe 0 0");
        assertTrue(halted.contains("[bench] seed 5   samples 200   radius 300   centre 0,0"), halted);
        assertFalse(halted.contains("Seed Renderer probe @"), halted);
    }

    @Test
    void greetingListsStandDownReasonsExceptOnDedicatedServers() throws Exception {
        String greeted = HostRun.run(dir.resolve("d"), List.of("--mods", "terraindiffusion"), "login bob");
        assertTrue(greeted.contains("[bob] [SeedGen] Terrain Diffusion shapes this world's terrain"), greeted);
        String dedicated = HostRun.run(dir.resolve("e"), List.of("--mods", "terraindiffusion", "--dedicated"),
                "login bob");
        assertTrue(dedicated.contains("bob joined the game"), dedicated);
        assertFalse(dedicated.contains("[SeedGen]"), dedicated);
    }
}
