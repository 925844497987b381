/*
 * Walks a density tree as a visitor and swaps each cache marker for a matching LodCaches wrapper
 * around the marker's source, leaving every other node unchanged. Results are remembered per
 * visited node, so a node reached twice gets the same replacement and shares its cache. Every
 * interpolated replacement is recorded so its blending can be toggled as a group.
 */
package mobius.seedrenderer.sample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

/**
 * {@link DensityFunction.Visitor} that replaces the cache markers of a router
 * tree with heap-local caches, one per distinct source node.
 */
public final class LodRouterWrapper implements DensityFunction.Visitor {
    /**
     * Maps each visited node, markers and plain nodes alike, to its replacement. Lookup uses the
     * nodes' equals and hashCode.
     */
    private final Map<DensityFunction, DensityFunction> deduped = new HashMap<>();
    private final List<LodCaches.CellInterpolated> interpolators = new ArrayList<>();
    private final int cellWidth;
    private final int cellHeight;

    public LodRouterWrapper(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /** Wrapper with unit cells, so interpolated densities are sampled at every block. */
    public LodRouterWrapper() {
        // Zero sizes are clamped to one by CellInterpolated.
        this(0, 0);
    }

    @Override
    public DensityFunction m_214017_(DensityFunction function) {
        return this.deduped.computeIfAbsent(function, this::wrap);
    }

    private DensityFunction wrap(DensityFunction function) {
        // Plain nodes, including the LodCaches wrappers themselves, pass through unchanged.
        if (!(function instanceof DensityFunctions.MarkerOrMarked marker)) {
            return function;
        }
        DensityFunction wrapped = marker.m_207056_();
        // Cache2D and FlatCache both become a per-column cache.
        return switch (marker.m_207136_()) {
            case Cache2D -> new LodCaches.Column2D(wrapped);
            case CacheOnce -> new LodCaches.LastValue(wrapped);
            case Interpolated -> newInterpolator(wrapped);
            case FlatCache -> new LodCaches.Column2D(wrapped);
            // No cell-wide cache: the source is evaluated directly.
            case CacheAllInCell -> wrapped;
        };
    }

    private DensityFunction newInterpolator(DensityFunction wrapped) {
        LodCaches.CellInterpolated interpolator =
            new LodCaches.CellInterpolated(wrapped, this.cellWidth, this.cellHeight);
        // Registered once per distinct source node, because the deduped map only calls wrap on a
        // miss.
        this.interpolators.add(interpolator);
        return interpolator;
    }

    public List<LodCaches.CellInterpolated> interpolators() {
        // Returns the live list, which grows with any further visits.
        return this.interpolators;
    }
}
