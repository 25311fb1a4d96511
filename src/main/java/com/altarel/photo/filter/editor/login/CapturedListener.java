package com.altarel.photo.filter.editor.login;

/**
 * A listener kept by CapturedListenerHolder; the holder only stores it.
 */
interface CapturedListener {
}
