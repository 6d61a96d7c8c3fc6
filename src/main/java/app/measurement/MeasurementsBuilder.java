/*
 * Collects field values for a Measurements message through chained setters. Every setter and clear
 * method calls copyOnWrite before changing the wrapped instance, so edits go to a private copy and
 * messages already built keep their values. Getters read the current instance directly, without
 * copying. Validation stays in Measurements, which rejects null names and payloads and non-UTF-8
 * name bytes.
 */
package app.measurement;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

public final class MeasurementsBuilder
    extends GeneratedMessageLite.Builder<Measurements, MeasurementsBuilder>
    implements MeasurementsOrBuilder {

  /**
   * Package-private, so code outside the package gets a builder through Measurements.newBuilder.
   * The default instance is handed to the base class as the prototype for the instance it edits.
   */
  MeasurementsBuilder() { super(Measurements.DEFAULT_INSTANCE); }

  @Override public int getKind() { return instance.getKind(); }
  public MeasurementsBuilder setKind(int v) { copyOnWrite(); instance.setKind(v); return this; }
  public MeasurementsBuilder clearKind() { copyOnWrite(); instance.clearKind(); return this; }

  @Override public int getPriority() { return instance.getPriority(); }
  public MeasurementsBuilder setPriority(int v) { copyOnWrite(); instance.setPriority(v); return this; }
  public MeasurementsBuilder clearPriority() { copyOnWrite(); instance.clearPriority(); return this; }

  @Override public String getName() { return instance.getName(); }
  @Override public ByteString getNameBytes() { return instance.getNameBytes(); }
  /**
   * copyOnWrite runs before the null check in Measurements.setName, so a rejected null still
   * leaves the builder on its own copy with unchanged values.
   */
  public MeasurementsBuilder setName(String v) { copyOnWrite(); instance.setName(v); return this; }
  public MeasurementsBuilder clearName() { copyOnWrite(); instance.clearName(); return this; }
  /**
   * Invalid UTF-8 makes the message's check throw and leaves the stored name as it was.
   */
  public MeasurementsBuilder setNameBytes(ByteString v) {
    copyOnWrite(); instance.setNameBytes(v); return this; }

  @Override public float getWeight() { return instance.getWeight(); }
  public MeasurementsBuilder setWeight(float v) { copyOnWrite(); instance.setWeight(v); return this; }
  public MeasurementsBuilder clearWeight() { copyOnWrite(); instance.clearWeight(); return this; }

  @Override public float getSpeed() { return instance.getSpeed(); }
  public MeasurementsBuilder setSpeed(float v) { copyOnWrite(); instance.setSpeed(v); return this; }
  public MeasurementsBuilder clearSpeed() { copyOnWrite(); instance.clearSpeed(); return this; }

  @Override public float getAngle() { return instance.getAngle(); }
  public MeasurementsBuilder setAngle(float v) { copyOnWrite(); instance.setAngle(v); return this; }
  public MeasurementsBuilder clearAngle() { copyOnWrite(); instance.clearAngle(); return this; }

  @Override public float getRadius() { return instance.getRadius(); }
  public MeasurementsBuilder setRadius(float v) { copyOnWrite(); instance.setRadius(v); return this; }
  public MeasurementsBuilder clearRadius() { copyOnWrite(); instance.clearRadius(); return this; }

  @Override public float getHeight() { return instance.getHeight(); }
  public MeasurementsBuilder setHeight(float v) { copyOnWrite(); instance.setHeight(v); return this; }
  public MeasurementsBuilder clearHeight() { copyOnWrite(); instance.clearHeight(); return this; }

  @Override public float getDepth() { return instance.getDepth(); }
  public MeasurementsBuilder setDepth(float v) { copyOnWrite(); instance.setDepth(v); return this; }
  public MeasurementsBuilder clearDepth() { copyOnWrite(); instance.clearDepth(); return this; }

  @Override public float getBrightness() { return instance.getBrightness(); }
  public MeasurementsBuilder setBrightness(float v) { copyOnWrite(); instance.setBrightness(v); return this; }
  public MeasurementsBuilder clearBrightness() { copyOnWrite(); instance.clearBrightness(); return this; }

  @Override public ByteString getPayload() { return instance.getPayload(); }
  /**
   * The ByteString is stored as given; a null argument throws from Measurements.setPayload.
   */
  public MeasurementsBuilder setPayload(ByteString v) {
    copyOnWrite(); instance.setPayload(v); return this; }
  public MeasurementsBuilder clearPayload() { copyOnWrite(); instance.clearPayload(); return this; }
}
