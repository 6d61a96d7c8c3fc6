/*
 * Holds one measurement record (two ints, a string, seven floats and a byte blob) and converts it
 * to and from the protocol buffer wire format. MeasurementsBuilder edits instances through the
 * package-private setters here. The static parseFrom methods hand DEFAULT_INSTANCE to the
 * protobuf-lite library, which then drives dynamicMethod to create, fill and merge instances.
 * writeTo and getSerializedSize must agree field for field: both omit any field holding its
 * default, and the size is cached after the first computation. DEFAULT_INSTANCE and the lazily
 * built PARSER are static and shared by every instance.
 */
package app.measurement;

/**
 * Protobuf type {@code Measurements}
 */
public final class Measurements extends
    com.google.protobuf.GeneratedMessageLite<
        Measurements, MeasurementsBuilder> implements
    // @@protoc_insertion_point(message_implements:Measurements)
    MeasurementsOrBuilder {
  /**
   * Starts the reference fields at their defaults, an empty string and ByteString.EMPTY, so
   * writeTo and getSerializedSize can call isEmpty without null checks. The numeric fields rely on
   * Java's zero defaults.
   */
  private Measurements() {
    name_ = "";
    payload_ = com.google.protobuf.ByteString.EMPTY;
  }
  /**
   * Field numbers line up with the wire tags in dynamicMethod: a tag is the field number shifted
   * left three bits plus the wire type, so field 1 as a varint is 1 << 3 | 0 = 8.
   */
  public static final int KIND_FIELD_NUMBER = 1;
  private int kind_;
  /**
   * <code>int32 kind = 1;</code>
   */
  @java.lang.Override
  public int getKind() {
    return kind_;
  }
  /**
   * <code>int32 kind = 1;</code>
   */
  void setKind(int value) {
    
    // Any int is stored, negatives included; a negative value later costs ten varint bytes plus
    // its tag byte.
    kind_ = value;
  }
  /**
   * <code>int32 kind = 1;</code>
   */
  final void clearKind() {
    
    // Zero is the default, so after clearing, writeTo emits nothing for this field.
    kind_ = 0;
  }

  public static final int PRIORITY_FIELD_NUMBER = 2;
  private int priority_;
  /**
   * <code>int32 priority = 2;</code>
   */
  @java.lang.Override
  public int getPriority() {
    return priority_;
  }
  /**
   * <code>int32 priority = 2;</code>
   */
  void setPriority(int value) {
    
    priority_ = value;
  }
  /**
   * <code>int32 priority = 2;</code>
   */
  final void clearPriority() {
    
    priority_ = 0;
  }

  public static final int NAME_FIELD_NUMBER = 3;
  private String name_;
  /**
   * <code>string name = 3;</code>
   */
  @java.lang.Override
  public String getName() {
    return name_;
  }
  /**
   * <code>string name = 3;</code>
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getNameBytes() {
    // Encodes a new UTF-8 ByteString from the stored String on every call rather than keeping one.
    return com.google.protobuf.ByteString.copyFromUtf8(name_);
  }
  /**
   * <code>string name = 3;</code>
   */
  void setName(
      String value) {
    // Null is rejected. An empty string is accepted, but it equals the default and so is never
    // written.
    if (value == null) { throw new NullPointerException(); }

    name_ = value;
  }
  /**
   * <code>string name = 3;</code>
   */
  final void clearName() {

    // Resets to the default instance's name, which the private constructor sets to the empty
    // string.
    name_ = getDefaultInstance().getName();
  }
  /**
   * <code>string name = 3;</code>
   */
  void setNameBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    // Rejects bytes that are not valid UTF-8 before decoding, so malformed input never reaches
    // name_ through this path.
    checkByteStringIsUtf8(value);
    name_ = value.toStringUtf8();

  }

  public static final int WEIGHT_FIELD_NUMBER = 4;
  private float weight_;
  /**
   * <code>float weight = 4;</code>
   */
  @java.lang.Override
  public float getWeight() {
    return weight_;
  }
  /**
   * <code>float weight = 4;</code>
   */
  void setWeight(float value) {
    
    // Any float is stored as given, including NaN and infinities.
    weight_ = value;
  }
  /**
   * <code>float weight = 4;</code>
   */
  final void clearWeight() {
    
    weight_ = 0F;
  }

  public static final int SPEED_FIELD_NUMBER = 5;
  private float speed_;
  /**
   * <code>float speed = 5;</code>
   */
  @java.lang.Override
  public float getSpeed() {
    return speed_;
  }
  /**
   * <code>float speed = 5;</code>
   */
  void setSpeed(float value) {
    
    speed_ = value;
  }
  /**
   * <code>float speed = 5;</code>
   */
  final void clearSpeed() {
    
    speed_ = 0F;
  }

  public static final int ANGLE_FIELD_NUMBER = 6;
  private float angle_;
  /**
   * <code>float angle = 6;</code>
   */
  @java.lang.Override
  public float getAngle() {
    return angle_;
  }
  /**
   * <code>float angle = 6;</code>
   */
  void setAngle(float value) {
    
    angle_ = value;
  }
  /**
   * <code>float angle = 6;</code>
   */
  final void clearAngle() {
    
    angle_ = 0F;
  }

  public static final int RADIUS_FIELD_NUMBER = 7;
  private float radius_;
  /**
   * <code>float radius = 7;</code>
   */
  @java.lang.Override
  public float getRadius() {
    return radius_;
  }
  /**
   * <code>float radius = 7;</code>
   */
  final void setRadius(float value) {
    
    radius_ = value;
  }
  /**
   * <code>float radius = 7;</code>
   */
  final void clearRadius() {
    
    radius_ = 0F;
  }

  public static final int HEIGHT_FIELD_NUMBER = 8;
  private float height_;
  /**
   * <code>float height = 8;</code>
   */
  @java.lang.Override
  public float getHeight() {
    return height_;
  }
  /**
   * <code>float height = 8;</code>
   */
  final void setHeight(float value) {
    
    height_ = value;
  }
  /**
   * <code>float height = 8;</code>
   */
  final void clearHeight() {
    
    height_ = 0F;
  }

  public static final int DEPTH_FIELD_NUMBER = 9;
  private float depth_;
  /**
   * <code>float depth = 9;</code>
   */
  @java.lang.Override
  public float getDepth() {
    return depth_;
  }
  /**
   * <code>float depth = 9;</code>
   */
  final void setDepth(float value) {
    
    depth_ = value;
  }
  /**
   * <code>float depth = 9;</code>
   */
  final void clearDepth() {
    
    depth_ = 0F;
  }

  public static final int BRIGHTNESS_FIELD_NUMBER = 10;
  private float brightness_;
  /**
   * <code>float brightness = 10;</code>
   */
  @java.lang.Override
  public float getBrightness() {
    return brightness_;
  }
  /**
   * <code>float brightness = 10;</code>
   */
  final void setBrightness(float value) {
    
    brightness_ = value;
  }
  /**
   * <code>float brightness = 10;</code>
   */
  final void clearBrightness() {
    
    brightness_ = 0F;
  }

  public static final int PAYLOAD_FIELD_NUMBER = 11;
  private com.google.protobuf.ByteString payload_;
  /**
   * <code>bytes payload = 11;</code>
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getPayload() {
    return payload_;
  }
  /**
   * <code>bytes payload = 11;</code>
   */
  void setPayload(com.google.protobuf.ByteString value) {
    // Null is rejected; the ByteString is stored as passed.
    if (value == null) { throw new NullPointerException(); }

    payload_ = value;
  }
  /**
   * <code>bytes payload = 11;</code>
   */
  final void clearPayload() {

    // Resets to the default instance's payload, which the private constructor sets to
    // ByteString.EMPTY.
    payload_ = getDefaultInstance().getPayload();
  }

  /**
   * Writes fields in ascending field-number order and skips each one at its default, so a new
   * message writes zero bytes. Every condition here must match the one in getSerializedSize, or
   * the declared size will differ from the bytes written.
   */
  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    if (kind_ != 0) {
      output.writeInt32(1, kind_);
    }
    if (priority_ != 0) {
      output.writeInt32(2, priority_);
    }
    // The name goes out length-prefixed as UTF-8 under tag 26.
    if (!name_.isEmpty()) {
      output.writeString(3, getName());
    }
    // -0F compares equal to 0F, so a negative zero is skipped and reads back as 0F, while NaN
    // compares unequal and is written.
    if (weight_ != 0F) {
      output.writeFloat(4, weight_);
    }
    if (speed_ != 0F) {
      output.writeFloat(5, speed_);
    }
    if (angle_ != 0F) {
      output.writeFloat(6, angle_);
    }
    if (radius_ != 0F) {
      output.writeFloat(7, radius_);
    }
    if (height_ != 0F) {
      output.writeFloat(8, height_);
    }
    if (depth_ != 0F) {
      output.writeFloat(9, depth_);
    }
    if (brightness_ != 0F) {
      output.writeFloat(10, brightness_);
    }
    // Emptiness is judged by length here, so any zero-length payload is skipped.
    if (!payload_.isEmpty()) {
      output.writeBytes(11, payload_);
    }
  }

  /**
   * Returns the exact number of bytes writeTo will produce, computed once and cached in
   * memoizedSerializedSize.
   */
  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 marks a size not yet computed; any other cached value is returned at once, reflecting the
    // fields as they stood at the first call.
    if (size != -1) return size;

    size = 0;
    if (kind_ != 0) {
      // A varint field costs one tag byte plus its value bytes: kind_ = 150 gives 1 + 2 = 3 bytes,
      // and any negative value gives 1 + 10 = 11.
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(1, kind_);
    }
    if (priority_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(2, priority_);
    }
    if (!name_.isEmpty()) {
      // Tag, length prefix and UTF-8 bytes: a name of "abc" gives 1 + 1 + 3 = 5 bytes.
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getName());
    }
    if (weight_ != 0F) {
      // Each float field has a fixed width: one tag byte plus four value bytes, 5 in all.
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(4, weight_);
    }
    if (speed_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(5, speed_);
    }
    if (angle_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(6, angle_);
    }
    if (radius_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(7, radius_);
    }
    if (height_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(8, height_);
    }
    if (depth_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(9, depth_);
    }
    if (brightness_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(10, brightness_);
    }
    if (!payload_.isEmpty()) {
      // Tag, length varint and raw bytes: a 200-byte payload gives 1 + 2 + 200 = 203 bytes.
      size += com.google.protobuf.CodedOutputStream
        .computeBytesSize(11, payload_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Every parseFrom overload passes DEFAULT_INSTANCE to the library as the prototype, and the
   * library builds and fills the result through dynamicMethod.
   */
  public static Measurements parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Measurements parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Measurements parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Measurements parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Measurements parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Measurements parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then parses exactly that many bytes, so several
   * messages can follow one another in a single stream.
   */
  public static Measurements parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Measurements parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads from the stream's current position until readTag returns 0 or skipField meets an
   * end-group tag.
   */
  public static Measurements parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Measurements parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  /**
   * toBuilder starts a builder and merges in the default instance's fields, which are all
   * defaults, so the builder begins empty.
   */
  public static MeasurementsBuilder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * The merge copies only the prototype's non-default fields; the fields left out are defaults
   * anyway, so the builder ends up with the prototype's values.
   */
  public static MeasurementsBuilder newBuilder(Measurements prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * Acts as the single entry point the protobuf-lite base class calls for construction, merging,
   * parsing and parser lookup. Each case answers one MethodToInvoke request.
   */
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Measurements();
      }
      // Returns a non-null object, which the base class reads as initialized; no field here is
      // checked.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Nothing needs freezing, because every field is a scalar, a String or a ByteString.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new MeasurementsBuilder();
      }
      // Each field passes a present flag (non-default) for both sides, and the visitor returns the
      // value to keep.
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Measurements other = (Measurements) arg1;
        // With the merge visitor a field takes the other message's value when that value is
        // non-default and keeps its own otherwise, so merging kind 0 into kind 7 leaves 7.
        kind_ = visitor.visitInt(kind_ != 0, kind_,
            other.kind_ != 0, other.kind_);
        priority_ = visitor.visitInt(priority_ != 0, priority_,
            other.priority_ != 0, other.priority_);
        name_ = visitor.visitString(!name_.isEmpty(), name_,
            !other.name_.isEmpty(), other.name_);
        weight_ = visitor.visitFloat(weight_ != 0F, weight_,
            other.weight_ != 0F, other.weight_);
        speed_ = visitor.visitFloat(speed_ != 0F, speed_,
            other.speed_ != 0F, other.speed_);
        angle_ = visitor.visitFloat(angle_ != 0F, angle_,
            other.angle_ != 0F, other.angle_);
        radius_ = visitor.visitFloat(radius_ != 0F, radius_,
            other.radius_ != 0F, other.radius_);
        height_ = visitor.visitFloat(height_ != 0F, height_,
            other.height_ != 0F, other.height_);
        depth_ = visitor.visitFloat(depth_ != 0F, depth_,
            other.depth_ != 0F, other.depth_);
        brightness_ = visitor.visitFloat(brightness_ != 0F, brightness_,
            other.brightness_ != 0F, other.brightness_);
        // Payload presence here is judged by identity with ByteString.EMPTY, not by length as in
        // writeTo.
        payload_ = visitor.visitByteString(payload_ != com.google.protobuf.ByteString.EMPTY,
            payload_,
            other.payload_ != com.google.protobuf.ByteString.EMPTY,
            other.payload_);
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
            .INSTANCE) {
        }
        return this;
      }
      // Reads tag after tag and overwrites fields in place, so when a field appears twice the last
      // value wins.
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
           (com.google.protobuf.ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              // readTag returns 0 at the end of input.
              case 0:
                done = true;
                break;
              // Unknown tags are skipped and dropped, because this class keeps no unknown-field
              // set. skipField returns false on an end-group tag, which also ends the loop.
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // Each tag packs field number and wire type as number << 3 | type: 8 is field 1
              // varint, 26 is field 3 length-delimited (3 << 3 | 2), and 37 is field 4 fixed32 (4
              // << 3 | 5).
              case 8: {
                kind_ = input.readInt32();
                break;
              }
              case 16: {
                priority_ = input.readInt32();
                break;
              }
              // Malformed UTF-8 makes this read throw InvalidProtocolBufferException and leaves
              // name_ unchanged.
              case 26: {
                String s = input.readStringRequireUtf8();

                name_ = s;
                break;
              }
              case 37: {
                weight_ = input.readFloat();
                break;
              }
              case 45: {
                speed_ = input.readFloat();
                break;
              }
              case 53: {
                angle_ = input.readFloat();
                break;
              }
              case 61: {
                radius_ = input.readFloat();
                break;
              }
              case 69: {
                height_ = input.readFloat();
                break;
              }
              case 77: {
                depth_ = input.readFloat();
                break;
              }
              case 85: {
                brightness_ = input.readFloat();
                break;
              }
              // 90 is field 11 length-delimited (11 << 3 | 2).
              case 90: {

                payload_ = input.readBytes();
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Attaches the partly filled message to the parse error and wraps it in a
          // RuntimeException, because dynamicMethod declares no checked exceptions.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          // Other I/O failures are first turned into InvalidProtocolBufferException, so callers
          // unwrap a single exception type.
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // A finished MERGE_FROM_STREAM has no return of its own and falls through to this case, so
      // it returns DEFAULT_INSTANCE; that is why the fallthrough warning is suppressed.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the class, together with the volatile PARSER field, builds one
        // shared parser lazily even when several threads ask at once.
        if (PARSER == null) {    synchronized (Measurements.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Measurements>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    // Any request without a case above is unsupported.
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:Measurements)
  static final Measurements DEFAULT_INSTANCE;
  static {
    // Built once at class load and then frozen. It serves as the prototype for parsing and new
    // builders, and as the source of the string and bytes defaults in the clear methods.
    DEFAULT_INSTANCE = new Measurements();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static Measurements getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Measurements> PARSER;

  /**
   * Delegates to getParserForType, which reaches the GET_PARSER case.
   */
  public static com.google.protobuf.Parser<Measurements> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
