/*
 * Three sampling quality levels, declared from DRAFT to EXACT.
 */
package mobius.seedrenderer.sample;

public enum SampleQuality {
    DRAFT, STANDARD, EXACT
}
