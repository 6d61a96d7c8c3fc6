package app.measurement;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

import java.util.List;

/**
 * Mutable front for Reading. Every mutator calls copyOnWrite first, so a Reading already returned
 * by build() is never changed by later calls.
 */
public final  class ReadingBuilder
    extends GeneratedMessageLite.Builder<
      Reading, ReadingBuilder> implements
     ReadingOrBuilder {
  /**
   * Package-private: obtain builders through Reading.newBuilder. Starts from the shared default
   * instance, which copyOnWrite replaces before the first write.
   */
  ReadingBuilder() {
    super(Reading.DEFAULT_INSTANCE);
  }
  /**
   * <code>float x = 1;</code>
   */
  @Override
  public float getX() {
    // Reads go straight to the current instance and never copy.
    return instance.getX();
  }
  /**
   * <code>float x = 1;</code>
   * @param value The x to set.
   */
  public ReadingBuilder setX(float value) {
    copyOnWrite();
    instance.setX(value);
    return this;
  }
  /**
   * <code>float x = 1;</code>
   */
  public ReadingBuilder clearX() {
    copyOnWrite();
    instance.clearX();
    return this;
  }

  /**
   * <code>float y = 2;</code>
   */
  @Override
  public float getY() {
    return instance.getY();
  }
  /**
   * <code>float y = 2;</code>
   * @param value The y to set.
   */
  public ReadingBuilder setY(float value) {
    copyOnWrite();
    instance.setY(value);
    return this;
  }
  /**
   * <code>float y = 2;</code>
   */
  public ReadingBuilder clearY() {
    copyOnWrite();
    instance.clearY();
    return this;
  }

  /**
   * <code>string label = 3;</code>
   */
  @Override
  public String getLabel() {
    return instance.getLabel();
  }
  /**
   * <code>string label = 3;</code>
   */
  @Override
  public ByteString
      getLabelBytes() {
    return instance.getLabelBytes();
  }
  /**
   * <code>string label = 3;</code>
   * @param value The label to set.
   */
  public ReadingBuilder setLabel(
      String value) {
    copyOnWrite();
    // A null value throws NullPointerException after the copy, leaving the label as it was.
    instance.setLabel(value);
    return this;
  }
  /**
   * <code>string label = 3;</code>
   */
  public ReadingBuilder clearLabel() {
    copyOnWrite();
    instance.clearLabel();
    return this;
  }
  /**
   * <code>string label = 3;</code>
   * @param value The bytes for label to set.
   */
  public ReadingBuilder setLabelBytes(
      ByteString value) {
    copyOnWrite();
    // Invalid UTF-8 also throws and leaves the label unchanged.
    instance.setLabelBytes(value);
    return this;
  }

  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  @Override
  public List<Measurements> getSamplesList() {
    // Wrapped as unmodifiable so callers cannot edit the list without going through copyOnWrite.
    return java.util.Collections.unmodifiableList(
        instance.getSamplesList());
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  @Override
  public int getSamplesCount() {
    return instance.getSamplesCount();
  }/**
   * <code>repeated .Measurements samples = 4;</code>
   */
  @Override
  public Measurements getSamples(int index) {
    return instance.getSamples(index);
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder setSamples(
      int index, Measurements value) {
    copyOnWrite();
    instance.setSamples(index, value);
    return this;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder setSamples(
      int index, MeasurementsBuilder builderForValue) {
    copyOnWrite();
    // The builder argument is built at this point, so later changes to it are not seen here.
    instance.setSamples(index, builderForValue);
    return this;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder addSamples(Measurements value) {
    copyOnWrite();
    instance.addSamples(value);
    return this;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder addSamples(
      int index, Measurements value) {
    copyOnWrite();
    instance.addSamples(index, value);
    return this;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder addSamples(
      MeasurementsBuilder builderForValue) {
    copyOnWrite();
    instance.addSamples(builderForValue);
    return this;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder addSamples(
      int index, MeasurementsBuilder builderForValue) {
    copyOnWrite();
    instance.addSamples(index, builderForValue);
    return this;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder addAllSamples(
      Iterable<? extends Measurements> values) {
    copyOnWrite();
    instance.addAllSamples(values);
    return this;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder clearSamples() {
    copyOnWrite();
    instance.clearSamples();
    return this;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public ReadingBuilder removeSamples(int index) {
    copyOnWrite();
    instance.removeSamples(index);
    return this;
  }
}
