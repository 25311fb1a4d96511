/*
 * Formats a list of strings as one delimited line and appends it, with a newline, to a Writer.
 * Embedded double quotes are doubled and each field is wrapped in the quote character.
 */
package com.altarel.photo.filter.editor.managers;

import java.io.Writer;
import java.util.List;

import lombok.SneakyThrows;

public class CsvWriter {
    /**
     * Null becomes an empty field, and each double quote is doubled, so a"b becomes a""b.
     */
    private static String escapeCsvField(String str) {
        if (str == null) {
            return "";
        }
        if (str.contains("\"")) {
            return str.replace("\"", "\"\"");
        }
        return str;
    }

    /**
     * Comma-separated, with fields quoted.
     */
    public static void writeCsvRow(Writer writer, List<String> list) {
        writeDelimitedRow(writer, list, ',', '"');
    }

    @SneakyThrows
    public static void writeDelimitedRow(Writer writer, List<String> list, char separator, char quote) {
        char delimiter;
        if (separator == ' ') {
            delimiter = ',';
        } else {
            delimiter = separator;
        }
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String str : list) {
            if (!isFirst) {
                sb.append(delimiter);
            }
            if (quote == ' ') {
                sb.append(escapeCsvField(str));
            } else {
                sb.append(quote);
                sb.append(escapeCsvField(str));
                sb.append(quote);
            }
            isFirst = false;
        }
        writer.append(sb.append("\n").toString());
    }
}
