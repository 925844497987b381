package mobius.seedrenderer.dh;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A tree's form, enough to draw it from its definition: the states of its
 * trunk and crown, a trunk height with a seed-chosen spread, and a canopy
 * drawn by one of a few leaf profiles.
 */
public enum TreeSpecies implements TreeShape {
    /**
     * Columns: log, leaves, base trunk height, trunk spread, canopy radius, canopy height, leaf
     * profile.
     */
    OAK(Blocks.f_49999_, Blocks.f_50050_, 4, 2, 2.4f, 4, Profile.BLOB),
    BIRCH(Blocks.f_50001_, Blocks.f_50052_, 5, 2, 2.2f, 4, Profile.BLOB),
    SPRUCE(Blocks.f_50000_, Blocks.f_50051_, 5, 3, 2.5f, 6, Profile.CONE),
    MEGA_SPRUCE(Blocks.f_50000_, Blocks.f_50051_, 13, 8, 3.2f, 15, Profile.CONE),
    JUNGLE(Blocks.f_50002_, Blocks.f_50053_, 4, 8, 2.2f, 3, Profile.BLOB),
    MEGA_JUNGLE(Blocks.f_50002_, Blocks.f_50053_, 14, 12, 2.6f, 3, Profile.BLOB),
    ACACIA(Blocks.f_50003_, Blocks.f_50054_, 6, 3, 4.0f, 1, Profile.PLATE),
    DARK_OAK(Blocks.f_50004_, Blocks.f_50055_, 6, 2, 3.4f, 4, Profile.BLOB),
    CHERRY(Blocks.f_271170_, Blocks.f_271115_, 7, 1, 4.6f, 5, Profile.BLOB),
    MANGROVE(Blocks.f_220832_, Blocks.f_220838_, 3, 2, 4.2f, 2, Profile.PLATE),
    SWAMP_OAK(Blocks.f_49999_, Blocks.f_50050_, 5, 3, 3.0f, 3, Profile.BLOB),
    /**
     * With canopy height 0 a plate still stands 1 high, since canopyTop() raises it to at least 1.
     */
    CACTUS(Blocks.f_50128_, Blocks.f_50128_, 3, 1, 0.6f, 0, Profile.PLATE),
    BAMBOO(Blocks.f_256831_, Blocks.f_256831_, 12, 4, 0.7f, 0, Profile.PLATE),
    RED_MUSHROOM(Blocks.f_50182_, Blocks.f_50181_, 5, 2, 2.6f, 1, Profile.PLATE),
    ISLAND_RED_MUSHROOM(Blocks.f_50182_, Blocks.f_50181_, 6, 3, 3.0f, 2, Profile.PLATE),
    BROWN_MUSHROOM(Blocks.f_50182_, Blocks.f_50180_, 4, 1, 3.2f, 1, Profile.PLATE),
    JUNGLE_BUSH(Blocks.f_50002_, Blocks.f_50053_, 1, 0, 2.0f, 2, Profile.BLOB),
    ICE_SPIKE(Blocks.f_50354_, Blocks.f_50354_, 8, 16, 1.5f, 8, Profile.CONE),
    /**
     * Trunk height and spread are both 0, so trunkHeightFor() always gives 0 for the icebergs.
     */
    ICEBERG(Blocks.f_50354_, Blocks.f_50354_, 0, 0, 8.0f, 11, Profile.CONE),
    BLUE_ICEBERG(Blocks.f_50568_, Blocks.f_50354_, 0, 0, 10.0f, 14, Profile.CONE);

    private final BlockState log;
    private final BlockState leaves;
    private final int trunkHeight;
    private final int trunkVariation;
    private final float canopyRadius;
    private final int canopyHeight;
    private final Profile profile;

    /** How far a trunk is sunk into the ground; none for these species. */
    @Override
    public int sinkDepth() { return 0; }

    /** Only the icebergs float; every other species stands on the ground. */
    @Override
    public boolean floats() { return this == ICEBERG || this == BLUE_ICEBERG; }

    public enum Profile {
        /** Round and solid, about the trunk. */
        BLOB,
        /** Tall and tapering up to a point (spruce). */
        CONE,
        /** A wide, flat umbrella held over a bare trunk. */
        PLATE,
    }

    /**
     * The spread is inclusive: a roll in [0, 1) adds 0 to trunkVariation, e.g. OAK with roll 0.99
     * gives 4 + (int) (0.99 * 3) = 6. A roll of exactly 1 would add trunkVariation + 1.
     */
    TreeSpecies(Block log, Block leaves, int trunkHeight, int trunkVariation, float canopyRadius, int canopyHeight, Profile profile) {
        this.log = log.m_49966_();
        this.leaves = leaves.m_49966_();
        this.trunkHeight = trunkHeight;
        this.trunkVariation = trunkVariation;
        this.canopyRadius = canopyRadius;
        this.canopyHeight = canopyHeight;
        this.profile = profile;
    }

    @Override
    public BlockState log() { return log; }

    @Override
    public BlockState leaves() { return leaves; }

    @Override
    public float canopyRadius() { return canopyRadius; }

    /** The species' base trunk plus its seed-chosen spread. */
    @Override
    public int trunkHeightFor(float roll) { return trunkHeight + (int) (roll * (trunkVariation + 1)); }

    /** The crown's upper surface. Negative beyond the canopy's edge, off the shape. */
    @Override
    public float canopyTopAt(float r) { return canopyTop(profile, r, canopyRadius, canopyHeight); }

    /** The crown's underside, below the rim. */
    @Override
    public float canopyBottomAt(float r) { return canopyBottom(profile, r, canopyRadius, canopyHeight); }

    /** The captured templates for this species. */
    @Override
    public TreeTemplates.Set captures() { return TreeTemplates.of(this); }

    /** The crown's upper surface at a given distance from its centre; negative beyond the canopy's edge, off the shape. */
    static float canopyTop(Profile profile, float r, float radius, int h) {
        // r equal to the radius is still on the shape: BLOB and CONE give 0 there, PLATE its full
        // height.
        if (r > radius) return -1f;
        float t = r / radius;
        return switch (profile) {
            // A half-ellipse, h at the centre and 0 at the rim; e.g. OAK (h 4, radius 2.4) at r =
            // 1.2 gives t = 0.5 and 4 * sqrt(0.75), about 3.46.
            case BLOB -> h * (float) Math.sqrt(Math.max(0.0, 1.0 - t * t));
            // Linear, e.g. SPRUCE (h 6, radius 2.5) at r = 1.25 gives 3.
            case CONE -> h * (1 - t);
            // A plate is flat: the same height across its whole width
            case PLATE -> Math.max(1, h);
        };
    }

    /** The crown's underside, below the rim; only the blobs have one. */
    static float canopyBottom(Profile profile, float r, float radius, int h) {
        return switch (profile) {
            // Hangs 0.4 h below the rim at the centre, e.g. -1.6 for OAK; with no r > radius test
            // here, max(0, ...) gives 0 beyond the canopy.
            case BLOB -> -h * 0.4f * (float) Math.sqrt(Math.max(0.0, 1.0 - (r / radius) * (r / radius)));
            default -> 0f;
        };
    }
}
