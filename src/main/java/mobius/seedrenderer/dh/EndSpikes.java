package mobius.seedrenderer.dh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerLevel;

/** The obsidian spikes round the centre island, placed and sized from the world seed as the game does. */
public final class EndSpikes {
    /** One spike: its centre column, radius, and height, the Y of the bedrock on its top. */
    record Spike(int x, int z, int radius, int height) {}

    private final Spike[] spikes = new Spike[10];

    EndSpikes(long seed) {
        // The game shuffles the sizes 0..9 with a legacy random keyed by the low 16 bits of the first long
        // of another on the world seed; java.util.Random draws the same numbers and shuffles the same way.
        List<Integer> sizes = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        Collections.shuffle(sizes, new Random(new Random(seed).nextLong() & 0xFFFFL));
        for (int i = 0; i < spikes.length; i++) {
            // Ten spikes a tenth of a turn apart on a circle of radius 42, the first at +X.
            double angle = 2.0 * (-Math.PI + Math.PI / 10.0 * i);
            int size = sizes.get(i);
            spikes[i] = new Spike((int) Math.floor(42.0 * Math.cos(angle)), (int) Math.floor(42.0 * Math.sin(angle)),
                2 + size / 3, 76 + size * 3);
        }
    }

    public static EndSpikes forLevel(ServerLevel level) {
        return new EndSpikes(level.m_7328_());
    }

    /** The spike standing on this column, or null. */
    Spike at(int x, int z) {
        for (Spike spike : spikes) {
            int dx = x - spike.x(), dz = z - spike.z();
            // The game fills the columns within radius squared plus one of the centre.
            if (dx * dx + dz * dz <= spike.radius() * spike.radius() + 1) {
                return spike;
            }
        }
        return null;
    }

    /** Whether a spike reaches into the square of this width from (minX, minZ). */
    boolean reach(int minX, int minZ, int width) {
        for (Spike spike : spikes) {
            if (spike.x() + spike.radius() >= minX && spike.x() - spike.radius() < minX + width
                && spike.z() + spike.radius() >= minZ && spike.z() - spike.radius() < minZ + width) {
                return true;
            }
        }
        return false;
    }
}
