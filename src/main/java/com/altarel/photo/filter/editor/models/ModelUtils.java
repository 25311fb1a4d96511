/*
 * Declares no members, and its final modifier blocks subclassing.
 */
package com.altarel.photo.filter.editor.models;

public final class ModelUtils {
}
