/*
 * Supplies texture coordinates that sample only the rectangle bounded by left, bottom, right and
 * top. The rectangle's corners are stored in four different orders, each in a direct, native-order
 * float buffer in the inherited textureVertices array.
 */
package project.android.imageprocessing.filter.effect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;

public class TextureVerticesFilter extends BasicFilter {

  /**
   * Set up texture coordinates for different filter needs.
   */
  public TextureVerticesFilter(float left, float bottom, float right, float top) {
    // The implicit super() call runs first, so these four buffers replace whatever the base
    // constructor put in the array.
    textureVertices = new FloatBuffer[4];

    // The corners run bottom-left, bottom-right, top-left, top-right. With bounds 0.25, 0.25,
    // 0.75, 0.75, only the central half of the input is sampled along each axis.
    final float TEXTURE_NO_ROTATION[] = {
        left, bottom, right, bottom,
        left, top, right, top
    };

    // Eight 32-bit floats need 32 bytes. Native byte order matches how OpenGL reads client memory.
    textureVertices[0] = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * Float.SIZE / Byte.SIZE)
       .order(ByteOrder.nativeOrder())
       .asFloatBuffer();
    // Rewinding to position 0 makes readers start at the first coordinate instead of at the end
    // left by put.
    textureVertices[0].put(TEXTURE_NO_ROTATION).position(0);

    final float TEXTURE_ROATION_ANTI90[] = {
        left, top, left, bottom,
        right, top, right, bottom
    };

    textureVertices[1] = ByteBuffer.allocateDirect(TEXTURE_ROATION_ANTI90.length * Float.SIZE / Byte.SIZE)
       .order(ByteOrder.nativeOrder())
       .asFloatBuffer();
    textureVertices[1].put(TEXTURE_ROATION_ANTI90).position(0);

    final float TEXTURE_ROATION_90[] = {
        right, top, left, top,
        right, bottom, left, bottom
    };

    textureVertices[2] = ByteBuffer.allocateDirect(TEXTURE_ROATION_90.length * Float.SIZE / Byte.SIZE)
       .order(ByteOrder.nativeOrder())
       .asFloatBuffer();
    textureVertices[2].put(TEXTURE_ROATION_90).position(0);

    final float TEXTURE_ROATION_180[] = {
        right, bottom, right, top,
        left, bottom, left, top
    };

    textureVertices[3] = ByteBuffer.allocateDirect(TEXTURE_ROATION_180.length * Float.SIZE / Byte.SIZE)
       .order(ByteOrder.nativeOrder())
       .asFloatBuffer();
    textureVertices[3].put(TEXTURE_ROATION_180).position(0);
  }
}
