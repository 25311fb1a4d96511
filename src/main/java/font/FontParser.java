/*
 * Reads a font file's table directory, finds the naming table and pulls the family, full and
 * PostScript names from it. parse checks the version tag and scans the 16-byte table records for
 * the naming tag. It reads that table into memory and hands it to readNames, which keeps the first
 * matching record per name id from platforms 0, 1 and 3. The result is a Font2 with the PostScript
 * name ahead of the full name.
 */
package font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the naming table of a TrueType or OpenType file.
 */
public class FontParser {

    private static final int NAME_TABLE = 0x6e616d65;
    private static final int FAMILY = 1;
    private static final int FULL_NAME = 4;
    private static final int POSTSCRIPT_NAME = 6;

    /**
     * Throws IOException when the file is not a font or has no naming table.
     */
    public static Font2 parse(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            int version = file.readInt();
            if (version != 0x00010000 && version != 0x74727565 && version != 0x4f54544f) {
                throw new IOException("Not a font file: " + path);
            }
            int tableCount = file.readUnsignedShort();
            // Skips the rest of the 12-byte header after the version and table count.
            file.skipBytes(6);
            for (int i = 0; i < tableCount; i++) {
                int tag = file.readInt();
                // Skips each record's checksum; only the tag, offset and length are used.
                file.skipBytes(4);
                int offset = file.readInt();
                int length = file.readInt();
                if (tag == NAME_TABLE) {
                    byte[] table = new byte[length];
                    // The offset is an unsigned 32-bit value, so masking to long keeps large
                    // offsets from turning negative.
                    file.seek(offset & 0xffffffffL);
                    file.readFully(table);
                    return readNames(table);
                }
            }
        }
        throw new IOException("No naming table in " + path);
    }

    private static int u16(byte[] data, int at) {
        return ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff);
    }

    private static Font2 readNames(byte[] table) {
        // The naming table header holds the record count at byte 2 and the start of string storage
        // at byte 4. Its 12-byte records begin at byte 6, so record 2 starts at 6 + 24 = 30.
        int count = u16(table, 2);
        int stringOffset = u16(table, 4);
        String family = null;
        String fullName = null;
        String postscript = null;
        for (int i = 0; i < count; i++) {
            int record = 6 + i * 12;
            if (record + 12 > table.length) {
                break;
            }
            int platform = u16(table, record);
            int nameId = u16(table, record + 6);
            int length = u16(table, record + 8);
            int start = stringOffset + u16(table, record + 10);
            if (start + length > table.length || (platform != 0 && platform != 1 && platform != 3)) {
                continue;
            }
            // Platform 1 strings are single-byte and decoded as ISO-8859-1; platforms 0 and 3
            // store UTF-16BE.
            String value = platform == 1
                    ? new String(table, start, length, StandardCharsets.ISO_8859_1)
                    : new String(table, start, length, StandardCharsets.UTF_16BE);
            // The first record for each id wins; later ones, such as other languages, are ignored.
            if (nameId == FAMILY && family == null) {
                family = value;
            } else if (nameId == FULL_NAME && fullName == null) {
                fullName = value;
            } else if (nameId == POSTSCRIPT_NAME && postscript == null) {
                postscript = value;
            }
        }
        // LinkedHashSet keeps insertion order, so the PostScript name comes first; a full name
        // equal to it is stored once.
        Set<String> names = new LinkedHashSet<>();
        if (postscript != null) {
            names.add(postscript);
        }
        if (fullName != null) {
            names.add(fullName);
        }
        return new Font2(family, names);
    }
}
