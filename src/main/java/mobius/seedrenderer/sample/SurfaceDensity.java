/*
 * Offers two choices, TERRAIN and FULL, with no state or behaviour of its own.
 */
package mobius.seedrenderer.sample;

public enum SurfaceDensity {
    TERRAIN, FULL
}
