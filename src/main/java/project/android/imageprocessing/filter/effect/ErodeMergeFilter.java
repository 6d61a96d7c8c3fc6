/*
 * Keeps ErodeFilter's shader and differs only in setting the inherited vertical flag.
 */
package project.android.imageprocessing.filter.effect;

/**
 * The vertical pass after ErodeFilter's horizontal one, with the same radius, so the two make a
 * square min filter.
 */
public class ErodeMergeFilter extends ErodeFilter {

    public ErodeMergeFilter(int radius) {
        super(radius);
        vertical = true;
    }
}
