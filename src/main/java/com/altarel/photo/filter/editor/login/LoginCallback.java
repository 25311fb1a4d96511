package com.altarel.photo.filter.editor.login;

/**
 * Result of a login handler: the request body to send on success, or an error message.
 */
public interface LoginCallback {
    void onSuccess(String params);

    void onError(String error);
}
