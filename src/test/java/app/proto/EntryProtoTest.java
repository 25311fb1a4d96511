/*
 * Round-trips an EntryProto through protobuf lite: it encodes fields 1 to 3 by hand, parses them
 * and compares the re-encoded bytes with the input.
 */
package app.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedOutputStream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

/** The lite runtime parses an entry through its stream reader and writes the same bytes back. */
public class EntryProtoTest {

    @Test
    public void parsesVarintFixed64AndStringFieldsAndWritesThemBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, 7);
        out.writeFixed64(2, 1234567890123L);
        out.writeString(3, "entry");
        out.flush();

        EntryProto entry = EntryProto.getParser().parseFrom(bytes.toByteArray());
        assertTrue(entry.hasCount() && entry.hasTimestamp() && entry.hasName());
        // Byte equality holds because the fields were written in field-number order, the same
        // order serialization uses.
        assertArrayEquals(bytes.toByteArray(), entry.toByteArray());
    }
}
