package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mobius.seedrenderer.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** End LOD sections from the start, seed 42. */
class EndLodTest {
    private static final String AIR = "minecraft:air in minecraft:the_end, light 15/0\n";

    @Test
    void endSectionsFromTheStart(@TempDir Path vanilla, @TempDir Path nullscape) throws Exception {
        Files.createDirectories(vanilla.resolve("config"));
        Files.writeString(vanilla.resolve("config/seedgen.json"), "{\"structures\": true}");
        String out = HostRun.run(vanilla, List.of("--seed", "42"), "lod end 0 0 0", "lod end 37 37 0",
            "lod end -112 48 2");
        assertTrue(out.contains("blocks from 0, 0: 4096 columns written, step LIGHT\n  column 0, 0:\n    y 66..256 "
            + AIR + "    y 47..66 minecraft:end_stone"), out);
        // Void: every column written, none built.
        assertTrue(out.contains("blocks from 576, 576: 4096 columns written, step LIGHT\n  column 576, 576:\n"
            + "  column 608, 608:\n"), out);
        // An End city's base on an outer island, with structures on.
        assertTrue(out.contains("column -1540, 1020:\n    y 69..256 " + AIR
            + "    y 64..69 minecraft:purpur_block"), out);
        // Stacked End: every column built, the void ones too.
        out = HostRun.run(nullscape, List.of("--seed", "42", "--mods", "nullscape"), "lod end 37 37 0");
        assertTrue(out.contains("nullscape shapes the End"), out);
        assertTrue(out.contains("column 576, 576:\n    y 0..256 " + AIR), out);
    }
}
