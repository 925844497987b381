/*
 * Checks TreeCover's sampling by tallying over large squares of columns with fixed seeds. Each
 * test visits every (x, z) in a 128 or 256 square and passes sample a rule and a ground lookup
 * lambda. One Canopy is reused throughout, and the test reads it only after sample returns true.
 * The tallies are held to bounds worked out from the rule's rate per chunk, its weights, or the
 * fractions given for kelp and ice.
 */
package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.world.level.block.Blocks;

class TreeCoverTest {
    /**
     * Builds a rule with a single kind whose only weight equals the total rate, with the given
     * lowest bound and no upper bound (Integer.MAX_VALUE).
     */
    static TreeCover.Rule rule(double total, TreeShape kind, int lowest) {
        return TreeCover.Rule.of(total, new TreeShape[] {kind}, new double[] {total}, new int[] {lowest},
            new int[] {Integer.MAX_VALUE});
    }

    /** Birches at 2 a chunk stand on their anchor's ground (100), not each column's (0); a band or the ground can refuse them. */
    @Test
    void treesFollowTheRateAndStandOnTheirAnchors() {
        // Integer.MIN_VALUE as the lowest bound means no sampled height can fall below the band.
        TreeCover.Rule birches = rule(2, TreeSpecies.BIRCH, Integer.MIN_VALUE);
        TreeCover.Canopy canopy = new TreeCover.Canopy();
        int trunks = 0;
        for (int x = 0; x < 128; x++) {
            for (int z = 0; z < 128; z++) {
                // The ground lambda answers 100 for every anchor, so the heights checked below can
                // only come from the anchor and not from column 0.
                if (TreeCover.sample(42, x, z, 0, birches, (ax, az, floats) -> 100, canopy)) {
                    assertTrue(canopy.template == null && canopy.leafBottom >= 98 && canopy.leafTop > canopy.leafBottom);
                    trunks += canopy.trunk ? 1 : 0;
                    // With ground at 100, a trunk must top out 5 to 7 blocks above it; columns
                    // that carry only leaves skip this check.
                    assertTrue(!canopy.trunk || canopy.trunkTop >= 105 && canopy.trunkTop <= 107, "trunk " + canopy.trunkTop);
                }
                // Ground.NONE from the lookup refuses every column, even ones that drew a tree in
                // the call above.
                assertFalse(TreeCover.sample(42, x, z, 0, birches, (ax, az, floats) -> TreeCover.Ground.NONE, canopy));
                // The height 40 lies below this rule's lowest of 41, so it is refused; with a null
                // ground lookup this only passes if the band is checked before the ground is asked
                // for.
                assertFalse(TreeCover.sample(42, x, z, 40, rule(2, TreeSpecies.BIRCH, 41), null, canopy));
            }
        }
        // 128 by 128 is 16384 columns, or 64 chunks of 256; at 2 a chunk that makes 128 trees due,
        // and the bounds allow about 22 percent either way.
        assertTrue(trunks > 100 && trunks < 156, trunks + " trees where 128 are due");
    }

    /** Oaks are drawn from their captures, picked 3:2:1 (trunks of 4, 5 and 6 logs), at the anchor's ground. */
    @Test
    void capturedTreesFollowTheirWeights() {
        TreeCover.Canopy canopy = new TreeCover.Canopy();
        int[] byTrunk = new int[8];
        for (int x = 0; x < 256; x++) {
            for (int z = 0; z < 256; z++) {
                // A rate of 8 over 256 by 256 columns (256 chunks) is about 2048 trees due, which
                // the bound of 1500 below leaves room for.
                if (TreeCover.sample(7, x, z, 0, rule(8, TreeSpecies.OAK, 0), (ax, az, floats) -> 70, canopy)) {
                    assertEquals(70, canopy.templateBase);
                    TreeTemplate.Span first = canopy.template.spans()[0];
                    // Only trees whose lowest span is that block state are counted, indexed by the
                    // span's top; tops of 4, 5 and 6 are the three captures.
                    byTrunk[first.top()] += first.state() == Blocks.f_49999_.m_49966_() ? 1 : 0;
                }
            }
        }
        int trees = byTrunk[4] + byTrunk[5] + byTrunk[6];
        assertTrue(trees > 1500, trees + " trunks");
        // Weights of 3:2:1 sum to 6, so the 4-log trunk should be 3/6 = 0.5 of all trees and the
        // 6-log trunk 1/6, each within 0.05.
        assertEquals(0.5, byTrunk[4] / (double) trees, 0.05);
        assertEquals(1 / 6.0, byTrunk[6] / (double) trees, 0.05);
    }

    /** Icebergs float a third under the sea's surface and freeze the sea around them; kelp and ice come in patches. */
    @Test
    void waterFeatures() {
        TreeCover.Rule bergs = rule(0.5, TreeSpecies.ICEBERG, 0);
        TreeCover.Canopy canopy = new TreeCover.Canopy();
        int afloat = 0;
        int kelp = 0;
        int ice = 0;
        for (int x = 0; x < 256; x++) {
            for (int z = 0; z < 256; z++) {
                // The lookup gives a surface of 127 when asked for a floating position and -1
                // otherwise; a berg is counted only if some of it rises above 127.
                if (TreeCover.sample(3, x, z, 0, bergs, (ax, az, floats) -> floats ? 127 : -1, canopy) && canopy.leafTop > 127) {
                    afloat++;
                    // A counted berg's bottom sits at or under the surface and its top at most 8
                    // above it, and its column must also report nearIceberg.
                    assertTrue(canopy.leafBottom <= 127 && canopy.leafTop <= 127 + 8 && TreeCover.nearIceberg(3, x, z, bergs));
                }
                int height = TreeCover.kelpHeight(3, x, z, 10);
                assertTrue(height >= 0 && height <= 10);
                kelp += height > 0 ? 1 : 0;
                ice += TreeCover.frozen(3, x, z, 0.5f) ? 1 : 0;
            }
        }
        assertTrue(afloat > 0);
        // A rule with no iceberg kind is never near an iceberg.
        assertFalse(TreeCover.nearIceberg(3, 0, 0, rule(2, TreeSpecies.BIRCH, 0)));
        // Out of 65536 columns, ice at a fraction of 0.5 must land between 20000 and 45000; kelp
        // only has to land in a wide range, since it comes in patches.
        assertTrue(kelp > 2000 && kelp < 40000 && ice > 20000 && ice < 45000, kelp + " kelp, " + ice + " ice");
        // A fraction of 1 freezes the column and 0 leaves it open, and a kelp maximum of 0 always
        // gives height 0.
        assertTrue(TreeCover.frozen(3, 1, 1, 1) && !TreeCover.frozen(3, 1, 1, 0) && TreeCover.kelpHeight(3, 1, 1, 0) == 0);
    }
}
