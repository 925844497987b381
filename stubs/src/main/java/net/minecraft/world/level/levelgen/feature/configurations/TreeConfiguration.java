package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

/** Stand-in for Minecraft 1.20.1's TreeConfiguration: a tree's blocks, placers and decorators. */
public final class TreeConfiguration implements FeatureConfiguration {
    /** trunkProvider */
    public final BlockStateProvider f_68185_;
    /** trunkPlacer */
    public final TrunkPlacer f_68190_;
    /** foliageProvider */
    public final BlockStateProvider f_161213_;
    /** foliagePlacer */
    public final FoliagePlacer f_68189_;
    /** rootPlacer */
    public final Optional<RootPlacer> f_225455_;
    /** decorators */
    public final List<TreeDecorator> f_68187_;

    public TreeConfiguration(BlockStateProvider trunkProvider, TrunkPlacer trunkPlacer,
                             BlockStateProvider foliageProvider, FoliagePlacer foliagePlacer,
                             Optional<RootPlacer> rootPlacer, List<TreeDecorator> decorators) {
        this.f_68185_ = trunkProvider;
        this.f_68190_ = trunkPlacer;
        this.f_161213_ = foliageProvider;
        this.f_68189_ = foliagePlacer;
        this.f_225455_ = rootPlacer;
        this.f_68187_ = decorators;
    }

    @Override
    public JsonObject toJson() {
        // Writes only the two providers and the two placers; the game's codec also writes the dirt
        // provider, the minimum size, the root placer, the decorators and the vine and dirt flags,
        // so this JSON lacks those fields.
        JsonObject json = new JsonObject();
        json.add("trunk_provider", f_68185_.toJson());
        json.add("trunk_placer", TrunkPlacer.f_70262_.encodeStart(JsonOps.INSTANCE, f_68190_).result().orElseThrow());
        json.add("foliage_provider", f_161213_.toJson());
        json.add("foliage_placer", FoliagePlacer.f_68519_.encodeStart(JsonOps.INSTANCE, f_68189_).result().orElseThrow());
        return json;
    }
}
