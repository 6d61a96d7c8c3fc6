package project.android.imageprocessing;

/**
 * The type a pipeline is held under; {@link project.android.imageprocessing.a.RenderPipeline} is the pipeline.
 */
public abstract class Pipeline {
}
