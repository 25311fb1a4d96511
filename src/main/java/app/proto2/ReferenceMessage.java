/*
 * A protocol-buffer lite message with one string field, number 1, held in value_. The protobuf
 * runtime drives it through dynamicMethod for creating, merging, parsing, freezing and parser
 * lookup. writeTo and getSerializedSize encode it, and an empty value_ counts as the default and
 * is never written. SessionMessage parses its repeated field 13 into these messages.
 */
package app.proto2;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ReferenceMessage extends
         GeneratedMessageLite<ReferenceMessage, ReferenceMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * The shared prototype. The static block freezes it, and both the Builder and the parser start
     * from it.
     */
    private static final ReferenceMessage DEFAULT_INSTANCE = new ReferenceMessage();
    /**
     * Created lazily in GET_PARSER under a class lock. volatile lets the unlocked first check see
     * a fully built parser.
     */
    private static volatile Parser<ReferenceMessage> PARSER;
    private String value_ = "";

    public static final class Builder extends
            GeneratedMessageLite.Builder<ReferenceMessage, ReferenceMessage.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(ReferenceMessage.DEFAULT_INSTANCE);
        }
    }

    private ReferenceMessage() {
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ReferenceMessage();
            case IS_INITIALIZED:
                // A non-null answer tells the runtime the message is initialized. With no required
                // fields, that is always the case.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                ReferenceMessage other = (ReferenceMessage) arg1;
                // The visitor receives a has-value flag for each side, and "isEmpty() ^ true"
                // means non-empty. When merging, other.value_ replaces this one only if it is
                // non-empty.
                this.value_ = visitor.visitString(this.value_.isEmpty() ^ true, this.value_, other.value_.isEmpty() ^ true, other.value_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tag 10 is (field 1 << 3) | wire type 2 (length-delimited), the
                            // encoding of a string field 1.
                            if (tag == 10) {
                                this.value_ = input.readStringRequireUtf8();
                                continue;
                            }
                            // Unknown fields are skipped. skipField returns false on an end-group
                            // tag, and that ends the loop just like tag 0.
                            if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod cannot throw checked exceptions, so the error is wrapped
                        // in a RuntimeException with the partly filled message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ReferenceMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE both break out of the switch and return the
        // shared default here.
        return DEFAULT_INSTANCE;
    }

    static {
        // Frozen at class load so the shared default cannot be changed by any caller.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Parser<ReferenceMessage> parser() {
        // Goes through GET_PARSER, so the first call creates the parser.
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Only a non-empty value is written, so a default message encodes to zero bytes.
        if (!value_.isEmpty()) output.writeString(1, value_);
    }

    @Override
    public int getSerializedSize() {
        // Must agree with writeTo. For example, value "ab" costs 1 tag byte, 1 length byte and 2
        // data bytes, 4 in total.
        return value_.isEmpty() ? 0 : CodedOutputStream.computeStringSize(1, value_);
    }
}
