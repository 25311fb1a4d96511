/*
 * An unchecked exception that wraps a cause, so SVG parse failures can be thrown without declaring
 * them.
 */
package com.altarel.photo.filter.editor.template.pathparser;

public class SVGParseException extends RuntimeException {

    public SVGParseException(Throwable cause) {
        super(cause);
    }
}
