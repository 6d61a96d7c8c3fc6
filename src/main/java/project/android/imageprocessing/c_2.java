package project.android.imageprocessing;

/**
 * The type a pipeline is held under; {@link project.android.imageprocessing.a.e} is the pipeline.
 */
public abstract class c_2 {
}
