/*
 * Holds a single CapturedListener in a final field set once at construction.
 */
package com.altarel.photo.filter.editor.login;

class CapturedListenerHolder {
    final CapturedListener listener;

    CapturedListenerHolder(CapturedListener listener) {
        this.listener = listener;
    }
}
