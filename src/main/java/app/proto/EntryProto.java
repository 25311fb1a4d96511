/*
 * Protocol Buffers lite message with three optional fields: count (int32, field 1), timestamp
 * (fixed64, field 2) and name (string, field 3). A bit mask records which fields were set; writeTo
 * and getSerializedSize emit only those fields, and the stream parser sets the bits as it reads.
 * Framework operations go through dynamicMethod, which hands out the shared default instance, new
 * instances, builders and a lazily made parser.
 */
package app.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

public final class EntryProto extends GeneratedMessageLite<EntryProto, EntryProto.Builder> implements MessageLiteOrBuilder {
    private static final EntryProto defaultInstance = new EntryProto();
    private static volatile Parser<EntryProto> parser = null;
    /**
     * Presence bits: 1 for count, 2 for timestamp, 4 for name.
     */
    private int bitField;
    private int count;
    private long timestamp;
    private String name;

    public static final class Builder extends GeneratedMessageLite.Builder<EntryProto, EntryProto.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(EntryProto.defaultInstance);
        }
    }

    private EntryProto() {
        // Name starts as an empty string, so reads never see null even when it was not set.
        this.name = "";
    }

    public static Parser<EntryProto> getParser() {
        return defaultInstance.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                return defaultInstance;
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                EntryProto other = (EntryProto) arg1;
                // Each field is taken from the other message by the visitor using both presence
                // flags; with the merge visitor the presence bits are also OR-ed, so a field set
                // on either side stays set.
                this.count = visitor.visitInt(hasCount(), this.count, other.hasCount(), other.count);
                this.timestamp = visitor.visitLong(hasTimestamp(), this.timestamp, other.hasTimestamp(), other.timestamp);
                this.name = visitor.visitString(hasName(), this.name, other.hasName(), other.name);
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField |= other.bitField;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is the field number shifted left by three plus the wire type:
                        // 1<<3|0 = 8 for the varint count, 2<<3|1 = 17 for the fixed 64-bit
                        // timestamp, 3<<3|2 = 26 for the length-delimited name. Tag 0 marks the
                        // end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                // break only leaves the inner switch, and done then ends the loop;
                                // the continue statements go straight back to read the next tag.
                                break;
                            case 8:
                                this.bitField |= 1;
                                this.count = input.readInt32();
                                continue;
                            case 17:
                                this.bitField |= 2;
                                this.timestamp = input.readFixed64();
                                continue;
                            case 26:
                                String s = input.readString();
                                this.bitField |= 4;
                                this.name = s;
                                continue;
                            default:
                                // Unknown fields are kept so they can be written out again; a
                                // false result stops parsing.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                    break;
                                }
                                continue;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors are rethrown unchecked with the partly filled message
                        // attached, since dynamicMethod declares no checked exceptions.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case NEW_MUTABLE_INSTANCE:
                return new EntryProto();
            case GET_PARSER:
                // Double-checked locking on the volatile field makes exactly one parser even when
                // first calls race.
                if (parser == null) {
                    synchronized (EntryProto.class) {
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    static {
        // The default instance is frozen once at class load, before any caller can reach it.
        defaultInstance.makeImmutable();
    }

    public boolean hasCount() {
        return (this.bitField & 1) == 1;
    }

    public boolean hasTimestamp() {
        return (this.bitField & 2) == 2;
    }

    public boolean hasName() {
        return (this.bitField & 4) == 4;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Field numbers match the parse tags: 1 count, 2 timestamp, 3 name; unknown fields read
        // earlier are written back after them.
        if ((bitField & 1) != 0) output.writeInt32(1, count);
        if ((bitField & 2) != 0) output.writeFixed64(2, timestamp);
        if ((bitField & 4) != 0) output.writeString(3, name);
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        // Must count exactly what writeTo writes, field for field, so the two methods have to
        // change together.
        if ((bitField & 1) != 0) size += CodedOutputStream.computeInt32Size(1, count);
        if ((bitField & 2) != 0) size += CodedOutputStream.computeFixed64Size(2, timestamp);
        if ((bitField & 4) != 0) size += CodedOutputStream.computeStringSize(3, name);
        return size + unknownFields.getSerializedSize();
    }
}
