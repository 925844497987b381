/*
 * Checks two things by capturing System.err: that WorldgenCompat logs a stand-down once per
 * dimension and reason, and which chunk generators it counts as foreign terrain.
 */
package mobius.seedrenderer.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.xandergos.terraindiffusionmc.world.TerrainDiffusionBiomeSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

import org.junit.jupiter.api.Test;

/** WorldgenCompat: which terrain it stands down for, and stand-downs logged once per reason. */
class WorldgenCompatTest {
    @Test
    void standDownLogsOncePerReasonAndListsReasonsOnce() {
        ResourceKey<Level> a = ResourceKey.m_135785_(Level.DIMENSION, new ResourceLocation("test", "a"));
        ResourceKey<Level> b = ResourceKey.m_135785_(Level.DIMENSION, new ResourceLocation("test", "b"));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush, so each logged line is in the buffer before it is read.
        System.setErr(new PrintStream(log, true));
        try {
            WorldgenCompat.standDown(a, "X shapes it");
            WorldgenCompat.standDown(a, "X shapes it");
            WorldgenCompat.standDown(b, "X shapes it");
            // Three stand-downs with one reason list that reason once.
            assertEquals(List.of("X shapes it"), WorldgenCompat.standDownReasons());
            // Clearing a dimension lets the same reason be logged for it again.
            WorldgenCompat.clearStandDown(a);
            WorldgenCompat.standDown(a, "X shapes it");
            WorldgenCompat.standDown(b, "Y shapes it");
        } finally {
            System.setErr(err);
            WorldgenCompat.clearStandDown(a);
            WorldgenCompat.clearStandDown(b);
        }
        String logged = log.toString();
        // split with -1 keeps trailing empty parts, so the part count minus one is the number of
        // matches. Three parts means test:a logged X twice, once before the clear and once after.
        assertEquals(3, logged.split("SeedGen in test:a: X shapes it", -1).length, logged);
        // Two parts: test:b logged X once.
        assertEquals(2, logged.split("SeedGen in test:b: X shapes it", -1).length, logged);
        assertTrue(logged.contains("SeedGen in test:b: Y shapes it"), logged);
    }

    @Test
    void foreignTerrainIsKnownByTheExactBiomeSourceClass() {
        ChunkGenerator exact = new NoiseBasedChunkGenerator(new TerrainDiffusionBiomeSource(
                new Climate.ParameterList<>(List.of())), null);
        ChunkGenerator subclass = new NoiseBasedChunkGenerator(new TerrainDiffusionBiomeSource(
                new Climate.ParameterList<>(List.of())) { }, null);
        assertEquals("Terrain Diffusion", WorldgenCompat.foreignTerrain(exact));
        // An anonymous subclass of the same biome source is not recognised.
        assertNull(WorldgenCompat.foreignTerrain(subclass));
    }
}
