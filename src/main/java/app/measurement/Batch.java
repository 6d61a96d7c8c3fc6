/*
 * Holds a protocol buffer message with two float times and an ordered list of Reading messages,
 * and converts it to and from the wire format. Getters read the fields directly. The
 * package-private setters are driven by BatchBuilder, which calls copyOnWrite before each one.
 * writeTo and getSerializedSize skip zero floats and emit every reading as field 3, and the
 * MERGE_FROM_STREAM branch of dynamicMethod reads the same tags back. The frozen DEFAULT_INSTANCE
 * from the static block seeds builders, and every static from method parses against it.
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

public final  class Batch extends
    GeneratedMessageLite<Batch, BatchBuilder> implements BatchOrBuilder {
  private Batch() {
    // Starts with the shared empty list; the first mutation swaps in a private copy, either
    // through ensureReadingsIsMutable or in the parse loop.
    readings_ = emptyProtobufList();
  }
  /**
   * Only touched in the VISIT branch, where a merge ORs in the other message's bits.
   */
  private int presenceBits;
  /**
   * Field numbers become wire tags: field 1 with the 32-bit wire type 5 gives (1 << 3) | 5 = 13,
   * the case matched in the parse loop.
   */
  public static final int START_TIME_FIELD_NUMBER = 1;
  private float startTime_;
  /**
   * <code>float start_time = 1;</code>
   */
  @Override
  public float getStartTime() {
    return startTime_;
  }
  /**
   * <code>float start_time = 1;</code>
   * @param value The startTime to set.
   */
  void setStartTime(float value) {
    
    // Any float is stored, but 0 and -0.0 both compare equal to 0F, so either one is treated as
    // unset and left out of the output.
    startTime_ = value;
  }
  /**
   * <code>float start_time = 1;</code>
   */
  final void clearStartTime() {
    
    // Zero is the same as never set, so after this field 1 no longer appears in writeTo or the
    // size.
    startTime_ = 0F;
  }

  public static final int END_TIME_FIELD_NUMBER = 2;
  private float endTime_;
  /**
   * <code>float end_time = 2;</code>
   */
  @Override
  public float getEndTime() {
    return endTime_;
  }
  /**
   * <code>float end_time = 2;</code>
   * @param value The endTime to set.
   */
  void setEndTime(float value) {
    
    endTime_ = value;
  }
  /**
   * <code>float end_time = 2;</code>
   */
  final void clearEndTime() {
    
    endTime_ = 0F;
  }

  public static final int READINGS_FIELD_NUMBER = 3;
  /**
   * Either an unmodifiable list (the shared empty one, or one frozen by MAKE_IMMUTABLE) or a
   * private modifiable copy; its order is the order written and read on the wire.
   */
  private com.google.protobuf.Internal.ProtobufList<Reading> readings_;
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  @Override
  public List<Reading> getReadingsList() {
    // Returns the live list itself; BatchBuilder wraps it in an unmodifiable view before handing
    // it out.
    return readings_;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public List<? extends ReadingOrBuilder>
      getReadingsOrBuilderList() {
    return readings_;
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  @Override
  public int getReadingsCount() {
    return readings_.size();
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  @Override
  public Reading getReadings(int index) {
    // An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
    return readings_.get(index);
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  public ReadingOrBuilder getReadingsOrBuilder(
      int index) {
    return readings_.get(index);
  }
  private void ensureReadingsIsMutable() {
    // Copies only when the list can't be modified, so a run of adds or sets copies at most once.
    if (!readings_.isModifiable()) {
      readings_ = GeneratedMessageLite.mutableCopy(readings_);
     }
  }

  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  void setReadings(
      int index, Reading value) {
    // The null check runs before any copy, so a rejected null leaves the list as it was.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureReadingsIsMutable();
    readings_.set(index, value);
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  void setReadings(
      int index, ReadingBuilder builderForValue) {
    ensureReadingsIsMutable();
    // The builder is built before insertion, so later changes to that builder don't reach the
    // stored reading.
    readings_.set(index, builderForValue.build());
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  void addReadings(Reading value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureReadingsIsMutable();
    readings_.add(value);
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  void addReadings(
      int index, Reading value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureReadingsIsMutable();
    // Inserts before index and shifts later readings up; index may equal the count to append.
    readings_.add(index, value);
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  void addReadings(
      ReadingBuilder builderForValue) {
    ensureReadingsIsMutable();
    readings_.add(builderForValue.build());
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  void addReadings(
      int index, ReadingBuilder builderForValue) {
    ensureReadingsIsMutable();
    readings_.add(index, builderForValue.build());
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  void addAllReadings(
      Iterable<? extends Reading> values) {
    ensureReadingsIsMutable();
    // Appends the values in iteration order after the existing readings.
    com.google.protobuf.AbstractMessageLite.addAll(
        values, readings_);
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  final void clearReadings() {
    // Swaps in the shared empty list rather than clearing in place, so a list already returned by
    // getReadingsList keeps its contents.
    readings_ = emptyProtobufList();
  }
  /**
   * <code>repeated .Reading readings = 3;</code>
   */
  final void removeReadings(int index) {
    ensureReadingsIsMutable();
    // Later readings shift down by one; an index out of range throws from the list.
    readings_.remove(index);
  }

  /**
   * Writes fields in ascending field number order. The same zero tests as getSerializedSize keep
   * the written byte count equal to the computed size.
   */
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    if (startTime_ != 0F) {
      output.writeFloat(1, startTime_);
    }
    if (endTime_ != 0F) {
      output.writeFloat(2, endTime_);
    }
    // Each reading is written as tag 26, then a length and the reading's bytes; an empty list
    // writes nothing.
    for (int i = 0; i < readings_.size(); i++) {
      output.writeMessage(3, readings_.get(i));
    }
  }

  @Override
  public int getSerializedSize() {
    // -1 marks a size not computed yet; once stored, later calls return it without walking the
    // readings again.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // A present float costs 5 bytes, one tag byte and four data bytes; for example startTime_ 2.5,
    // endTime_ 0 and no readings give 5.
    if (startTime_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(1, startTime_);
    }
    if (endTime_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(2, endTime_);
    }
    // Each reading adds a tag byte, a varint length and its own size, so a reading of 10 bytes
    // adds 12.
    for (int i = 0; i < readings_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, readings_.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Malformed input throws InvalidProtocolBufferException; the registry overloads pass the
   * registry on to the nested Reading parsing.
   */
  public static Batch fromByteString(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Batch fromByteString(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Batch fromBytes(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Batch fromBytes(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Batch fromStream(InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Batch fromStream(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several batches can
   * follow each other in one stream.
   */
  public static Batch fromDelimitedStream(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Batch fromDelimitedStream(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Batch fromCodedStream(com.google.protobuf.CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Batch fromCodedStream(
      com.google.protobuf.CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static BatchBuilder newBuilder() {
    // The builder starts on the frozen default; its copyOnWrite gives it a private instance before
    // the first change.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static BatchBuilder newBuilder(Batch prototype) {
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
        return new Batch();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // The floats are primitives and need no freezing; after this, list mutations copy first
        // through ensureReadingsIsMutable.
        readings_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new BatchBuilder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Batch other = (Batch) arg1;
        // A float is passed as present only when it is non-zero, so a zero in either message
        // counts as absent.
        startTime_ = visitor.visitFloat(startTime_ != 0F, startTime_, other.startTime_ != 0F, other.startTime_);
        endTime_ = visitor.visitFloat(endTime_ != 0F, endTime_, other.endTime_ != 0F, other.endTime_);
        readings_= visitor.visitList(readings_, other.readings_);
        // Only a merge combines presence bits; other visitors leave them alone.
        if (visitor == MergeFromVisitor.INSTANCE) {
          presenceBits |= other.presenceBits;
        }
        return this;
      }
      // Reads until tag 0 or a tag skipField rejects; a repeated float tag overwrites the earlier
      // value, while each tag 26 appends another reading.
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
                // Unknown fields are skipped so input carrying other fields still parses;
                // skipField returns false on an end-group tag, which ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // Tag 21 is (2 << 3) | 5 for end_time, and tag 26 is (3 << 3) | 2, a
              // length-delimited reading.
              case 13: {

                startTime_ = input.readFloat();
                break;
              }
              case 21: {

                endTime_ = input.readFloat();
                break;
              }
              case 26: {
                // The first reading copies the shared empty list; later ones append to that copy.
                if (!readings_.isModifiable()) {
                  readings_ =
                      GeneratedMessageLite.mutableCopy(readings_);
                }
                readings_.add(
                    input.readMessage(Reading.parser(), extensionRegistry));
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // This partly filled message is attached to the error, so a caller can see what was read
          // before the failure.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          // A plain IOException keeps only its message text when it is turned into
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
          synchronized (Batch.class) {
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

  
  static final Batch DEFAULT_INSTANCE;
  static {
    // Built once at class load and frozen before it is published, so every builder and parser can
    // share it.
    Batch defaultInstance = new Batch();
    defaultInstance.makeImmutable();
    DEFAULT_INSTANCE = defaultInstance;
  }

  public static Batch getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Batch> PARSER;

  public static Parser<Batch> parser() {
    // getParserForType reaches the GET_PARSER case, which returns the lazily created parser.
    return DEFAULT_INSTANCE.getParserForType();
  }

}
