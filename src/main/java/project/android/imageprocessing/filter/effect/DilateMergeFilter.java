/*
 * Its only change from DilationFilter is setting vertical to true after that constructor has run.
 */
package project.android.imageprocessing.filter.effect;

/**
 * The vertical pass after DilationFilter's horizontal one, with the same radius, so the two make
 * a square max filter.
 */
public class DilateMergeFilter extends DilationFilter {

    public DilateMergeFilter(int radius) {
        super(radius);
        vertical = true;
    }
}
