/*
 * Holds a protocol buffer message with two floats, a string label and an ordered list of
 * Measurements, and converts it to and from the wire format. Getters read the fields directly, and
 * the package-private setters are driven by ReadingBuilder after its copyOnWrite. writeTo and
 * getSerializedSize omit zero floats and an empty label and write every sample as field 4. The
 * MERGE_FROM_STREAM branch of dynamicMethod reads tags 13, 21, 26 and 34 back into the fields. The
 * frozen DEFAULT_INSTANCE built in the static block seeds builders, and every static from method
 * parses against it.
 */
package app.measurement;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final  class Reading extends
    GeneratedMessageLite<Reading, ReadingBuilder> implements ReadingOrBuilder {
  private Reading() {
    // The label starts as the empty string, so the isEmpty tests in writeTo, getSerializedSize and
    // VISIT never see null.
    label_ = "";
    // The shared empty list stands in until the first sample is set or added, which replaces it
    // with a private copy.
    samples_ = emptyProtobufList();
  }
  /**
   * Only read and written in the VISIT branch, where a merge ORs in the other message's bits.
   */
  private int presenceBits;
  /**
   * Field 1 with wire type 5 gives tag (1 << 3) | 5 = 13 in the parse loop.
   */
  public static final int X_FIELD_NUMBER = 1;
  private float x_;
  /**
   * <code>float x = 1;</code>
   */
  @Override
  public float getX() {
    return x_;
  }
  /**
   * <code>float x = 1;</code>
   * @param value The x to set.
   */
  void setX(float value) {
    
    // Zero and -0.0 compare equal to 0F, so storing either leaves x out of the serialized bytes.
    x_ = value;
  }
  /**
   * <code>float x = 1;</code>
   */
  final void clearX() {
    
    x_ = 0F;
  }

  /**
   * Field 2 with wire type 5 gives tag 21.
   */
  public static final int Y_FIELD_NUMBER = 2;
  private float y_;
  /**
   * <code>float y = 2;</code>
   */
  @Override
  public float getY() {
    return y_;
  }
  /**
   * <code>float y = 2;</code>
   * @param value The y to set.
   */
  void setY(float value) {
    
    // Like x, a zero y is treated as absent when writing and merging.
    y_ = value;
  }
  /**
   * <code>float y = 2;</code>
   */
  final void clearY() {
    
    y_ = 0F;
  }

  /**
   * Field 3 is length-delimited, wire type 2, giving tag (3 << 3) | 2 = 26.
   */
  public static final int LABEL_FIELD_NUMBER = 3;
  private String label_;
  /**
   * <code>string label = 3;</code>
   */
  @Override
  public String getLabel() {
    return label_;
  }
  /**
   * <code>string label = 3;</code>
   */
  @Override
  public ByteString
      getLabelBytes() {
    // Encodes the label to UTF-8 on every call; nothing is cached.
    return ByteString.copyFromUtf8(label_);
  }
  /**
   * <code>string label = 3;</code>
   * @param value The label to set.
   */
  void setLabel(
      String value) {
    // Null is rejected, since the empty string is what stands for an unset label.
    if (value == null) { throw new NullPointerException(); }
    label_ = value;
  }
  /**
   * <code>string label = 3;</code>
   */
  final void clearLabel() {
    // The default instance's label is the empty string set in the constructor.
    label_ = getDefaultInstance().getLabel();
  }
  /**
   * <code>string label = 3;</code>
   * @param value The bytes for label to set.
   */
  void setLabelBytes(
      ByteString value) {
    if (value == null) { throw new NullPointerException(); }
    // Rejects bytes that are not valid UTF-8 before decoding, so label_ only holds text that
    // encodes back to the same bytes.
    checkByteStringIsUtf8(value);
    label_ = value.toStringUtf8();
  }

  /**
   * Field 4 is length-delimited, giving tag (4 << 3) | 2 = 34.
   */
  public static final int SAMPLES_FIELD_NUMBER = 4;
  /**
   * Either an unmodifiable list (the shared empty one, or one frozen by MAKE_IMMUTABLE) or a
   * private modifiable copy; its order is the wire order.
   */
  private com.google.protobuf.Internal.ProtobufList<Measurements> samples_;
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  @Override
  public List<Measurements> getSamplesList() {
    // Returns the live list; ReadingBuilder wraps it in an unmodifiable view.
    return samples_;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public List<? extends MeasurementsOrBuilder>
      getSamplesOrBuilderList() {
    return samples_;
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  @Override
  public int getSamplesCount() {
    return samples_.size();
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  @Override
  public Measurements getSamples(int index) {
    // An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
    return samples_.get(index);
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  public MeasurementsOrBuilder getSamplesOrBuilder(
      int index) {
    return samples_.get(index);
  }
  private void ensureSamplesIsMutable() {
    // Copies only when the list can't be modified, so repeated edits copy at most once.
    if (!samples_.isModifiable()) {
      samples_ = GeneratedMessageLite.mutableCopy(samples_);
     }
  }

  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  void setSamples(
      int index, Measurements value) {
    // The null check comes before any copy, so a rejected null changes nothing.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureSamplesIsMutable();
    samples_.set(index, value);
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  void setSamples(
      int index, MeasurementsBuilder builderForValue) {
    ensureSamplesIsMutable();
    // The builder is built before it is stored, so later edits to that builder don't reach this
    // sample.
    samples_.set(index, builderForValue.build());
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  void addSamples(Measurements value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureSamplesIsMutable();
    samples_.add(value);
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  void addSamples(
      int index, Measurements value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureSamplesIsMutable();
    // Inserts before index and shifts later samples up; index may equal the count to append.
    samples_.add(index, value);
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  void addSamples(
      MeasurementsBuilder builderForValue) {
    ensureSamplesIsMutable();
    samples_.add(builderForValue.build());
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  void addSamples(
      int index, MeasurementsBuilder builderForValue) {
    ensureSamplesIsMutable();
    samples_.add(index, builderForValue.build());
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  void addAllSamples(
      Iterable<? extends Measurements> values) {
    ensureSamplesIsMutable();
    // Appends the values in iteration order after the existing samples.
    com.google.protobuf.AbstractMessageLite.addAll(
        values, samples_);
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  final void clearSamples() {
    // Replaces the list rather than clearing it in place, so a list returned earlier by
    // getSamplesList keeps its contents.
    samples_ = emptyProtobufList();
  }
  /**
   * <code>repeated .Measurements samples = 4;</code>
   */
  final void removeSamples(int index) {
    ensureSamplesIsMutable();
    // Later samples shift down by one.
    samples_.remove(index);
  }

  /**
   * Fields go out in ascending field number order, with the same presence tests as
   * getSerializedSize so the two agree on the byte count.
   */
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    if (x_ != 0F) {
      output.writeFloat(1, x_);
    }
    if (y_ != 0F) {
      output.writeFloat(2, y_);
    }
    // An empty label is not written, so it cannot be told apart from an unset one after a round
    // trip.
    if (!label_.isEmpty()) {
      output.writeString(3, getLabel());
    }
    // Each sample is written as tag 34, a varint length and the sample's bytes.
    for (int i = 0; i < samples_.size(); i++) {
      output.writeMessage(4, samples_.get(i));
    }
  }

  @Override
  public int getSerializedSize() {
    // -1 means not computed yet; once stored, the size is returned without recomputing the
    // samples.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // A present float costs 5 bytes, one tag byte and four data bytes.
    if (x_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(1, x_);
    }
    if (y_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(2, y_);
    }
    // A string costs a tag byte, a varint length and its UTF-8 bytes; for example x 1.5 and label
    // "ab" with no samples give 5 + (1 + 1 + 2) = 9.
    if (!label_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getLabel());
    }
    // Each sample adds a tag byte, its length as a varint and its own size, so a 10 byte sample
    // adds 12.
    for (int i = 0; i < samples_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, samples_.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Malformed input throws InvalidProtocolBufferException; the registry overloads pass the
   * registry on to nested Measurements parsing.
   */
  public static Reading fromByteString(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Reading fromByteString(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Reading fromBytes(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Reading fromBytes(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Reading fromStream(InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Reading fromStream(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several readings can
   * share one stream.
   */
  public static Reading fromDelimitedStream(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Reading fromDelimitedStream(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Reading fromCodedStream(com.google.protobuf.CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Reading fromCodedStream(
      com.google.protobuf.CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static ReadingBuilder newBuilder() {
    // Starts on the frozen default; the builder's copyOnWrite makes a private instance before the
    // first change.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static ReadingBuilder newBuilder(Reading prototype) {
    // Merges the prototype's fields into a fresh builder and leaves the prototype unchanged.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  
  /**
   * GeneratedMessageLite routes its operations through this switch, one case per MethodToInvoke.
   */
  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Reading();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // The floats and the String need no freezing; only the samples list can change in place.
        samples_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new ReadingBuilder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Reading other = (Reading) arg1;
        // Presence is passed as non-zero for the floats and non-empty for the label, so zero
        // values and an empty label count as absent in either message.
        x_ = visitor.visitFloat(x_ != 0F, x_, other.x_ != 0F, other.x_);
        y_ = visitor.visitFloat(y_ != 0F, y_, other.y_ != 0F, other.y_);
        label_ = visitor.visitString(!label_.isEmpty(), label_, !other.label_.isEmpty(), other.label_);
        samples_= visitor.visitList(samples_, other.samples_);
        // Only a merge combines presence bits.
        if (visitor == MergeFromVisitor.INSTANCE) {
          presenceBits |= other.presenceBits;
        }
        return this;
      }
      // Reads until tag 0 or a tag skipField rejects; repeated scalar tags overwrite earlier
      // values, while each tag 34 appends another sample.
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // A tag is (field number << 3) | wire type; 0 ends the input
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Skipping unknown fields lets input carrying other fields still parse; a false
                // return, as for an end-group tag, ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 13: {

                x_ = input.readFloat();
                break;
              }
              case 21: {

                y_ = input.readFloat();
                break;
              }
              case 26: {
                // Fails on invalid UTF-8 instead of storing a damaged label.
                String s = input.readStringRequireUtf8();

                label_ = s;
                break;
              }
              case 34: {
                // The first sample copies the shared empty list; later samples append to that
                // copy.
                if (!samples_.isModifiable()) {
                  samples_ =
                      GeneratedMessageLite.mutableCopy(samples_);
                }
                samples_.add(
                    input.readMessage(Measurements.parser(), extensionRegistry));
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // This partly filled message is attached to the error, so a caller can see what was read
          // before the failure.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          // A plain IOException keeps only its message text when it becomes an
          // InvalidProtocolBufferException.
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        } finally {
        }
        // falls through: returns the default instance
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field creates one parser at most and lets other
        // threads see it fully built.
        if (PARSER == null) {
          synchronized (Reading.class) {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    // Reached for any MethodToInvoke not handled above.
    throw new UnsupportedOperationException();
  }

  
  static final Reading DEFAULT_INSTANCE;
  static {
    // Built once at class load and frozen before it is published, so builders and parsers can
    // share it.
    Reading defaultInstance = new Reading();
    defaultInstance.makeImmutable();
    DEFAULT_INSTANCE = defaultInstance;
  }

  public static Reading getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Reading> PARSER;

  public static Parser<Reading> parser() {
    // getParserForType reaches the GET_PARSER case, which returns the lazily created parser.
    return DEFAULT_INSTANCE.getParserForType();
  }

}
