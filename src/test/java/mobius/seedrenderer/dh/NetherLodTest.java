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

/** Job 12 on seed 42: each region at detail 0 and 3, and a fungus and a fortress with features on and off. */
class NetherLodTest {
    @TempDir
    Path dir;

    private String run(String name, boolean features, String... lines) throws Exception {
        Path run = dir.resolve(name);
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/seedgen.json"),
            "{\"structures\": " + features + ", \"trees\": " + features + "}");
        return HostRun.run(run, List.of("--seed", "42"), lines);
    }

    @Test
    void netherSectionsShowEachRegionAndTheFeaturesAsSwitched() throws Exception {
        String[] floors = {"netherrack in minecraft:nether_wastes", "soul_soil in minecraft:soul_sand_valley",
            "crimson_nylium in minecraft:crimson_forest", "warped_nylium in minecraft:warped_forest",
            "basalt in minecraft:basalt_deltas"};
        String out = run("on", true, "lod nether -8 4 0", "lod nether 0 0 0", "lod nether 0 4 0",
            "lod nether -32 20 0", "lod nether -16 4 0", "lod nether 64 -128 3", "lod nether 192 160 3",
            "lod nether -160 -192 3", "lod nether -256 -384 3", "lod nether 32 224 3", "lod nether 96 -96 2");
        String[] sections = out.split("\nLOD ");
        assertEquals(12, sections.length, out);
        for (int i = 0; i < 10; i++) {
            assertTrue(sections[i + 1].contains("4096 columns written") && sections[i + 1].contains(floors[i % 5]),
                sections[i + 1]);
        }
        assertTrue(sections[1].contains("lava in") && sections[4].contains("warped_wart_block"), out);
        // Column 1788, -1284 stands in a fortress's keep.
        assertTrue(sections[11].contains("nether_bricks"), sections[11]);
        String off = run("off", false, "lod nether -32 20 0", "lod nether 96 -96 2");
        assertEquals(3, off.split("4096 columns written").length, off);
        assertFalse(off.contains("nether_bricks") || off.contains("wart_block"), off);
    }
}
