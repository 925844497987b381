package net.minecraft.world.level.levelgen.feature.foliageplacers;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/** Stand-in for Minecraft 1.20.1's BlobFoliagePlacer: square layers of leaves, narrowing upward. */
public final class BlobFoliagePlacer extends FoliagePlacer {
    private final int height;

    public BlobFoliagePlacer(IntProvider radius, IntProvider offset, int height) {
        super(radius, offset);
        this.height = height;
    }

    @Override
    protected String type() {
        return "minecraft:blob_foliage_placer";
    }

    @Override
    public int m_214116_(RandomSource random, int treeHeight, TreeConfiguration config) {
        return height;
    }

    @Override
    public void m_271927_(LevelSimulatedReader level, FoliageSetter setter, RandomSource random,
                          TreeConfiguration config, int maxFreeTreeHeight, FoliageAttachment attachment,
                          int foliageHeight, int foliageRadius) {
        int top = offset.m_214085_(random);
        for (int dy = top; dy >= top - foliageHeight; dy--) {
            int r = Math.max(foliageRadius + attachment.radiusOffset() - 1 - dy / 2, 0);
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Every corner is dropped here, and the double-trunk flag is ignored; the
                    // game's blob placer drops a corner only at random, half the time, or always
                    // on the attachment's own layer.
                    boolean corner = Math.abs(dx) == r && Math.abs(dz) == r && r > 0;
                    BlockPos pos = attachment.pos().offset(dx, dy, dz);
                    // Leaves only take air or other leaves, never the trunk's logs.
                    if (!corner && !setter.m_271808_(pos) && level.m_7433_(pos,
                            state -> state.m_60795_() || state.m_204336_(BlockTags.f_13035_))) {
                        setter.m_271838_(pos, config.f_161213_.m_213972_(random, pos));
                    }
                }
            }
        }
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("height", height);
        return json;
    }
}
