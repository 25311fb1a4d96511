/*
 * A protocol-buffer lite message for a session record. It has twelve scalar fields (strings, int64
 * values and an enum-coded count) plus a repeated list of ReferenceMessage, using field numbers 1
 * to 13. The runtime calls dynamicMethod to create, merge, parse and freeze instances, and
 * parseFrom decodes bytes through that path. writeTo and getSerializedSize must list the same
 * fields with the same numbers and skip defaults the same way, or the computed size will not match
 * the bytes written.
 */
package app.proto2;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class SessionMessage extends
         GeneratedMessageLite<SessionMessage, SessionMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * The shared frozen prototype that parseFrom, the Builder and the lazily built parser all
     * start from.
     */
    private static final SessionMessage DEFAULT_INSTANCE = new SessionMessage();
    /**
     * Built on first GET_PARSER request with double-checked locking, and volatile for safe
     * publication.
     */
    private static volatile Parser<SessionMessage> PARSER;
    private int bitField0_;
    private int count_;
    private long duration_;
    private long endTime_;
    private String extra_ = "";
    private String hashValue_ = "";
    private String kind_ = "";
    private String label_ = "";
    private String name_ = "";
    private String description_ = "";
    private String url_ = "";
    /**
     * Starts as the shared empty immutable list. The parser copies it into a modifiable list
     * before the first add.
     */
    private Internal.ProtobufList<ReferenceMessage> items_ = emptyProtobufList();
    private String sessionKey_ = "";
    private long startTime_;

    public static final class Builder extends
            GeneratedMessageLite.Builder<SessionMessage, SessionMessage.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(SessionMessage.DEFAULT_INSTANCE);
        }
    }

    private SessionMessage() {
    }

    public static SessionMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        // Throws InvalidProtocolBufferException for malformed bytes. An empty array yields a
        // message with every field at its default.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new SessionMessage();
            case IS_INITIALIZED:
                // Non-null means initialized. This message has no required fields, so it always
                // passes.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Only the repeated list needs freezing, because the other fields are immutable
                // strings or primitives.
                this.items_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SessionMessage other = (SessionMessage) arg1;
                // A field counts as present only when it is non-default (a non-empty string or a
                // non-zero number). A merge overwrites a field only with a set value, so
                // other.startTime_ of 0 keeps this.startTime_.
                this.hashValue_ = visitor.visitString(this.hashValue_.isEmpty() ^ true, this.hashValue_, other.hashValue_.isEmpty() ^ true, other.hashValue_);
                this.sessionKey_ = visitor.visitString(this.sessionKey_.isEmpty() ^ true, this.sessionKey_, other.sessionKey_.isEmpty() ^ true, other.sessionKey_);
                this.startTime_ = visitor.visitLong(this.startTime_ != 0, this.startTime_, other.startTime_ != 0, other.startTime_);
                this.label_ = visitor.visitString(this.label_.isEmpty() ^ true, this.label_, other.label_.isEmpty() ^ true, other.label_);
                this.endTime_ = visitor.visitLong(this.endTime_ != 0, this.endTime_, other.endTime_ != 0, other.endTime_);
                this.duration_ = visitor.visitLong(this.duration_ != 0, this.duration_, other.duration_ != 0, other.duration_);
                this.name_ = visitor.visitString(this.name_.isEmpty() ^ true, this.name_, other.name_.isEmpty() ^ true, other.name_);
                this.description_ = visitor.visitString(this.description_.isEmpty() ^ true, this.description_, other.description_.isEmpty() ^ true, other.description_);
                this.url_ = visitor.visitString(this.url_.isEmpty() ^ true, this.url_, other.url_.isEmpty() ^ true, other.url_);
                this.kind_ = visitor.visitString(this.kind_.isEmpty() ^ true, this.kind_, other.kind_.isEmpty() ^ true, other.kind_);
                this.extra_ = visitor.visitString(this.extra_.isEmpty() ^ true, this.extra_, other.extra_.isEmpty() ^ true, other.extra_);
                this.count_ = visitor.visitInt(this.count_ != 0, this.count_, other.count_ != 0, other.count_);
                // When merging, visitList appends other's items after this list's items instead of
                // replacing them.
                this.items_ = visitor.visitList(this.items_, other.items_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    // A merge ORs in other's presence bits so both sides' bits survive.
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Each tag is (field << 3) | wire type. Strings and messages use type 2
                        // (field 1 gives 10, field 13 gives 106), and numbers use type 0 (field 3
                        // gives 24, field 12 gives 96).
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.hashValue_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                this.sessionKey_ = input.readStringRequireUtf8();
                                break;
                            case 24:
                                // If a scalar field appears more than once, the last value read
                                // wins.
                                this.startTime_ = input.readInt64();
                                break;
                            case 34:
                                this.label_ = input.readStringRequireUtf8();
                                break;
                            case 40:
                                this.endTime_ = input.readInt64();
                                break;
                            case 48:
                                this.duration_ = input.readInt64();
                                break;
                            case 58:
                                this.name_ = input.readStringRequireUtf8();
                                break;
                            case 66:
                                this.description_ = input.readStringRequireUtf8();
                                break;
                            case 74:
                                this.url_ = input.readStringRequireUtf8();
                                break;
                            case 82:
                                this.kind_ = input.readStringRequireUtf8();
                                break;
                            case 90:
                                this.extra_ = input.readStringRequireUtf8();
                                break;
                            case 96:
                                // The raw enum number is stored as read, with no check against
                                // known values.
                                this.count_ = input.readEnum();
                                break;
                            case 106:
                                // The list may still be the shared empty list or a frozen one, so
                                // a modifiable copy is made before adding.
                                if (!this.items_.isModifiable()) {
                                    this.items_ = GeneratedMessageLite.mutableCopy(this.items_);
                                }
                                // Each tag-106 occurrence appends one nested ReferenceMessage,
                                // parsed with the same extension registry.
                                this.items_.add(input.readMessage(ReferenceMessage.parser(), extensionRegistry));
                                break;
                            default:
                                // Unknown fields are discarded. A false return (end-group tag)
                                // stops parsing like tag 0.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Rethrown unchecked because dynamicMethod cannot declare checked
                        // exceptions. The partial message travels with the error.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O errors are first turned into InvalidProtocolBufferException,
                        // so callers see one exception type inside the wrapper.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (SessionMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE both end here and return the frozen shared
        // instance.
        return DEFAULT_INSTANCE;
    }

    public String getHashValue() {
        return this.hashValue_;
    }

    public String getLabel() {
        return this.label_;
    }

    public long getEndTime() {
        return this.endTime_;
    }

    public long getDuration() {
        return this.duration_;
    }

    public long getStartTime() {
        return this.startTime_;
    }

    public String getSessionKey() {
        return this.sessionKey_;
    }

    static {
        // Freezes the default at class load, which also freezes its empty items list.
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!hashValue_.isEmpty()) output.writeString(1, hashValue_);
        if (!sessionKey_.isEmpty()) output.writeString(2, sessionKey_);
        // Zero times are not written, so a reader cannot tell a stored 0 from an absent field.
        if (startTime_ != 0L) output.writeInt64(3, startTime_);
        if (!label_.isEmpty()) output.writeString(4, label_);
        if (endTime_ != 0L) output.writeInt64(5, endTime_);
        if (duration_ != 0L) output.writeInt64(6, duration_);
        if (!name_.isEmpty()) output.writeString(7, name_);
        if (!description_.isEmpty()) output.writeString(8, description_);
        if (!url_.isEmpty()) output.writeString(9, url_);
        if (!kind_.isEmpty()) output.writeString(10, kind_);
        if (!extra_.isEmpty()) output.writeString(11, extra_);
        // Written as an enum varint with field number 12, matching the readEnum call on tag 96.
        if (count_ != 0) output.writeEnum(12, count_);
        // Each item becomes its own field-13 entry in list order, including items whose own
        // encoding is empty.
        for (int i = 0; i < items_.size(); i++) output.writeMessage(13, items_.get(i));
    }

    @Override
    public int getSerializedSize() {
        // Must count exactly what writeTo writes, field for field, or the size used to frame this
        // message will be wrong.
        int size = 0;
        if (!hashValue_.isEmpty()) size += CodedOutputStream.computeStringSize(1, hashValue_);
        if (!sessionKey_.isEmpty()) size += CodedOutputStream.computeStringSize(2, sessionKey_);
        // int64 values are varints, so a small time such as 5 costs 1 tag byte plus 1 value byte,
        // while a negative one always takes 10 value bytes.
        if (startTime_ != 0L) size += CodedOutputStream.computeInt64Size(3, startTime_);
        if (!label_.isEmpty()) size += CodedOutputStream.computeStringSize(4, label_);
        if (endTime_ != 0L) size += CodedOutputStream.computeInt64Size(5, endTime_);
        if (duration_ != 0L) size += CodedOutputStream.computeInt64Size(6, duration_);
        if (!name_.isEmpty()) size += CodedOutputStream.computeStringSize(7, name_);
        if (!description_.isEmpty()) size += CodedOutputStream.computeStringSize(8, description_);
        if (!url_.isEmpty()) size += CodedOutputStream.computeStringSize(9, url_);
        if (!kind_.isEmpty()) size += CodedOutputStream.computeStringSize(10, kind_);
        if (!extra_.isEmpty()) size += CodedOutputStream.computeStringSize(11, extra_);
        if (count_ != 0) size += CodedOutputStream.computeEnumSize(12, count_);
        // computeMessageSize adds the tag and length prefix to each item's own size. For example,
        // an item holding "ab" adds 1 + 1 + 4 = 6 bytes.
        for (int i = 0; i < items_.size(); i++) size += CodedOutputStream.computeMessageSize(13, items_.get(i));
        return size;
    }
}
