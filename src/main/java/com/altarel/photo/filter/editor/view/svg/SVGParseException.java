/*
 * An unchecked exception that only wraps a cause.
 */
package com.altarel.photo.filter.editor.view.svg;

public class SVGParseException extends RuntimeException {

    public SVGParseException(Throwable cause) {
        super(cause);
    }

}
