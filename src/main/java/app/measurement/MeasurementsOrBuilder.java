/*
 * Declares the read-only getters shared by Measurements and MeasurementsBuilder, so callers can
 * read fields from either one.
 */
package app.measurement;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface MeasurementsOrBuilder extends MessageLiteOrBuilder {
  int getKind();
  int getPriority();
  String getName();
  ByteString getNameBytes();
  float getWeight();
  float getSpeed();
  float getAngle();
  float getRadius();
  float getHeight();
  float getDepth();
  float getBrightness();
  ByteString getPayload();
}
