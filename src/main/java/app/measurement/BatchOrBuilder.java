package app.measurement;

import java.util.List;

/**
 * Read-only view shared by Batch and BatchBuilder. Unset times read as 0, indistinguishable from
 * an explicit 0.
 */
public interface BatchOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>float start_time = 1;</code>
   */
  float getStartTime();

  /**
   * <code>float end_time = 2;</code>
   */
  float getEndTime();

  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  List<Reading> 
      getReadingsList();
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  Reading getReadings(int index);
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  int getReadingsCount();
}
