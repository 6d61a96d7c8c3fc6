package app.measurement;

import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Read-only view shared by Reading and ReadingBuilder, so code that only reads can accept either.
 * Unset fields read as 0 or empty, so zero and absent look the same.
 */
public interface ReadingOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>float x = 1;</code>
   */
  float getX();

  /**
   * <code>float y = 2;</code>
   */
  float getY();

  /**
   * <code>string label = 3;</code>
   */
  String getLabel();
  /**
   * <code>string label = 3;</code>
   */
  ByteString
      getLabelBytes();

  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  List<Measurements> 
      getSamplesList();
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  Measurements getSamples(int index);
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  int getSamplesCount();
}
