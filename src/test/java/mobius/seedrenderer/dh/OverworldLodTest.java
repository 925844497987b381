/*
 * Drives the host on seed 42 through the probe and surfaces commands and through overworld LOD
 * commands, then matches the printed text. Runs differ in their config JSON and in extra options
 * such as --amplified or --mods. At detail 0 a section's block origin is its coordinates times 16:
 * section -224, 112 starts at -3584, 1792. The column helper isolates one column's spans by its
 * header.
 */
package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobius.seedrenderer.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The probe and surfaces commands, overworld LOD sections and stand-downs on seed 42. */
class OverworldLodTest {
    @TempDir
    Path dir;

    private String run(String config, String options, String... lines) throws Exception {
        // Each directory is named after its options and its config's length: "{}" with no options
        // gives "2", and the trees-off config gives "16". This keeps different runs in one test
        // from sharing a config file.
        Path run = dir.resolve(options.replace(' ', '_') + config.length());
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/seedgen.json"), config);
        // Splitting on spaces gives separate arguments, such as --seed, 42, --mods, lithosphere.
        return HostRun.run(run, List.of(("--seed 42 " + options).trim().split(" ")), lines);
    }

    /** One printed column's spans. */
    private static String column(String out, int x, int z) {
        // Captures the run of "y" lines right after the column's header; a column with no spans
        // yields an empty group.
        Matcher column = Pattern.compile("  column " + x + ", " + z + ":\n((    y .*\n)*)").matcher(out);
        assertTrue(column.find(), out);
        return column.group(1);
    }

    @Test
    void probeAndSurfaces() throws Exception {
        String out = run("{}", "", "/seedrenderer probe 120 -40", "login bob 4", "/seedrenderer surfaces 300 40");
        assertTrue(out.contains("height / exact") && out.contains("biome:   minecraft:cherry_grove")
            && out.contains("surface: Grass Block  over  Dirt") && out.contains("sea level 63   world Y [-64, 320)"), out);
        // The percentage sits on the line after the count. The test needs more than 200 columns
        // compared and over 95% agreement on the surface block.
        Matcher match = Pattern.compile("Surfaces: (\\d+) columns compared.*\n.*surface block +([\\d.]+)%").matcher(out);
        assertTrue(match.find() && Integer.parseInt(match.group(1)) > 200 && Double.parseDouble(match.group(2)) > 95, out);
    }

    /** Frozen sea, kelp and an oak wood at detail 0, a coarser section; with trees off, the wood is bare. */
    @Test
    void overworldSections() throws Exception {
        String out = run("{}", "", "lod overworld -224 112 0", "lod overworld -16 12 0", "lod overworld -20 -8 0",
            "lod overworld 0 0 3");
        // The first column of section -224, 112.
        String sea = column(out, -3584, 1792);
        assertTrue(sea.contains("62..63 minecraft:ice in minecraft:frozen_ocean, light 15/0")
            && sea.contains("..62 minecraft:water in minecraft:frozen_ocean, light 14/0"), sea);
        assertTrue(column(out, -224, 224).contains("minecraft:kelp in minecraft:ocean")
            && out.contains("minecraft:water in minecraft:deep_ocean, light 0/0")
            && column(out, -320, -128).contains("oak_leaves in minecraft:forest")
            && out.contains("detail 3, blocks from 0, 0: 4096 columns written"), out);
        String bare = run("{\"trees\": false}", "", "lod overworld -20 -8 0");
        assertTrue(bare.contains("4096 columns written") && !bare.contains("leaves"), bare);
    }

    /** Amplified: an overhang over lower ground, in one column. */
    @Test
    void amplifiedColumnsAreLayered() throws Exception {
        // Column -640, -256 opens section -40, -16. Three pieces after the split means two grass
        // tops in one column: the overhang and the ground below it.
        String out = run("{}", "--amplified", "lod overworld -40 -16 0");
        assertTrue(out.contains("Amplified world type, terrain layered")
            && column(out, -640, -256).split("grass_block in minecraft:birch_forest").length == 3, out);
    }

    /** Terrain Diffusion's world is left to DH; Lithosphere's shores are stony. */
    @Test
    void standDownAndStonyShores() throws Exception {
        String down = run("{}", "--mods terraindiffusion", "lod overworld 0 0 0");
        assertTrue(down.contains("No generator override in minecraft:overworld section (0, 0)"), down);
        String stony = run("{}", "--mods lithosphere", "lod overworld -256 -208 0");
        // Both columns lie in section -256, -208, which starts at -4096, -3328. Stone shows at
        // 62..63 near sea level, with sand lower down at 57..58.
        assertTrue(column(stony, -4064, -3296).contains("62..63 minecraft:stone in minecraft:beach, light 15/0")
            && column(stony, -4033, -3265).contains("57..58 minecraft:sand in minecraft:beach"), stony);
    }
}
