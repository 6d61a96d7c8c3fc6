package app.measurement;

import com.google.protobuf.GeneratedMessageLite;

import java.util.List;

/**
 * Every mutator copies the instance first, so Batch objects from earlier build() calls stay
 * unchanged.
 */
public final  class BatchBuilder
    extends GeneratedMessageLite.Builder<
      Batch, BatchBuilder> implements
     BatchOrBuilder {
  /**
   * Package-private: use Batch.newBuilder.
   */
  BatchBuilder() {
    super(Batch.DEFAULT_INSTANCE);
  }
  /**
   * <code>float start_time = 1;</code>
   */
  @Override
  public float getStartTime() {
    return instance.getStartTime();
  }
  /**
   * <code>float start_time = 1;</code>
   * @param value The startTime to set.
   */
  public BatchBuilder setStartTime(float value) {
    copyOnWrite();
    instance.setStartTime(value);
    return this;
  }
  /**
   * <code>float start_time = 1;</code>
   */
  public BatchBuilder clearStartTime() {
    copyOnWrite();
    instance.clearStartTime();
    return this;
  }

  /**
   * <code>float end_time = 2;</code>
   */
  @Override
  public float getEndTime() {
    return instance.getEndTime();
  }
  /**
   * <code>float end_time = 2;</code>
   * @param value The endTime to set.
   */
  public BatchBuilder setEndTime(float value) {
    copyOnWrite();
    instance.setEndTime(value);
    return this;
  }
  /**
   * <code>float end_time = 2;</code>
   */
  public BatchBuilder clearEndTime() {
    copyOnWrite();
    instance.clearEndTime();
    return this;
  }

  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  @Override
  public List<Reading> getReadingsList() {
    // Unmodifiable wrapper, so list edits must go through the builder's own methods.
    return java.util.Collections.unmodifiableList(
        instance.getReadingsList());
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  @Override
  public int getReadingsCount() {
    return instance.getReadingsCount();
  }/**
   * <code>repeated .Reading readings = 3;</code>
   */
  @Override
  public Reading getReadings(int index) {
    return instance.getReadings(index);
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder setReadings(
      int index, Reading value) {
    copyOnWrite();
    // A null Reading throws NullPointerException, and an index outside 0 to count - 1 throws
    // IndexOutOfBoundsException.
    instance.setReadings(index, value);
    return this;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder setReadings(
      int index, ReadingBuilder builderForValue) {
    copyOnWrite();
    // The ReadingBuilder is built now, so later edits to it do not reach this batch.
    instance.setReadings(index, builderForValue);
    return this;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder addReadings(Reading value) {
    copyOnWrite();
    instance.addReadings(value);
    return this;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder addReadings(
      int index, Reading value) {
    copyOnWrite();
    // Inserting allows index equal to count, which appends at the end.
    instance.addReadings(index, value);
    return this;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder addReadings(
      ReadingBuilder builderForValue) {
    copyOnWrite();
    instance.addReadings(builderForValue);
    return this;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder addReadings(
      int index, ReadingBuilder builderForValue) {
    copyOnWrite();
    instance.addReadings(index, builderForValue);
    return this;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder addAllReadings(
      Iterable<? extends Reading> values) {
    copyOnWrite();
    instance.addAllReadings(values);
    return this;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder clearReadings() {
    copyOnWrite();
    instance.clearReadings();
    return this;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public BatchBuilder removeReadings(int index) {
    copyOnWrite();
    instance.removeReadings(index);
    return this;
  }
}
