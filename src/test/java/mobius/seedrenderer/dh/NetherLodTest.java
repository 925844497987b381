/*
 * Runs the host on seed 42 with nether LOD commands and checks each printed section for its biome,
 * blocks and column count. It runs once with structures and trees both on and once with both off.
 * Each run gets its own subdirectory of the shared temporary directory and its own seedgen.json,
 * so the two configurations never mix.
 */
package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mobius.seedrenderer.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Nether LOD sections on seed 42: at detail 0 and coarser, and a fungus and a fortress with features on and off. */
class NetherLodTest {
    @TempDir
    Path dir;

    /**
     * One flag sets both keys, e.g. {"structures": true, "trees": true}.
     */
    private String run(String name, boolean features, String... lines) throws Exception {
        Path run = dir.resolve(name);
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/seedgen.json"),
            "{\"structures\": " + features + ", \"trees\": " + features + "}");
        return HostRun.run(run, List.of("--seed", "42"), lines);
    }

    @Test
    void netherSectionsFromTheStartWithTheFeaturesAsSwitched() throws Exception {
        String out = run("on", true, "lod nether 0 0 0", "lod nether -32 20 0", "lod nether 64 -128 3",
            "lod nether 96 -96 2");
        // Splitting on the section header leaves the preamble plus one piece per command, in
        // command order, so four commands give five pieces.
        String[] sections = out.split("\nLOD ");
        assertEquals(5, sections.length, out);
        assertTrue(sections[1].contains("soul_soil in minecraft:soul_sand_valley") && sections[1].contains("lava in"), out);
        assertTrue(sections[2].contains("warped_nylium in minecraft:warped_forest")
            && sections[2].contains("warped_wart_block"), out);
        // Even at detail 3, all 4096 columns are written.
        assertTrue(sections[3].contains("detail 3") && sections[3].contains("4096 columns written"), out);
        // Column 1788, -1284 stands in a fortress's keep.
        assertTrue(sections[4].contains("nether_bricks"), sections[4]);
        String off = run("off", false, "lod nether -32 20 0", "lod nether 96 -96 2");
        // Three pieces means the phrase occurs twice, so both sections are still written with
        // features off.
        assertEquals(3, off.split("4096 columns written").length, off);
        assertFalse(off.contains("nether_bricks") || off.contains("wart_block"), off);
    }
}
