/*
 * Double-exposure overlay that adds nothing and carries exactly the Overlay fields.
 */
package com.altarel.photo.filter.editor.portrait.models;

public class DoubleExposure extends Overlay {
}
