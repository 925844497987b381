package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft 1.20.1's NoiseRouter: a world's density fields. Components: temperature,
 * vegetation, continents, erosion, depth, ridges, initial density without jaggedness, final density.
 */
public record NoiseRouter(DensityFunction f_209384_, DensityFunction f_224392_, DensityFunction f_209386_,
                          DensityFunction f_209387_, DensityFunction f_209388_, DensityFunction f_209389_,
                          DensityFunction f_209390_, DensityFunction f_209391_) {
    /** mapAll */
    public NoiseRouter m_224412_(DensityFunction.Visitor visitor) {
        return new NoiseRouter(f_209384_.m_207456_(visitor), f_224392_.m_207456_(visitor),
                f_209386_.m_207456_(visitor), f_209387_.m_207456_(visitor), f_209388_.m_207456_(visitor),
                f_209389_.m_207456_(visitor), f_209390_.m_207456_(visitor), f_209391_.m_207456_(visitor));
    }
}
