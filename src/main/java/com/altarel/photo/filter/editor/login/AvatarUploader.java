/*
 * Two helpers for the profile picture: one reads all bytes behind a content Uri through the app's
 * ContentResolver, the other compresses a Bitmap to JPEG and POSTs it through the app's Volley
 * queue with the auth headers.
 */
package com.altarel.photo.filter.editor.login;

import android.graphics.Bitmap;
import android.net.Uri;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import network.AuthHeaders;

/**
 * Uploads a profile picture as a JPEG body, and reads the bytes behind a content Uri.
 */
public class AvatarUploader {

    /**
     * The whole content of the Uri, or null when it can't be read.
     */
    public static byte[] readUriBytes(Uri uri) {
        try (InputStream in = BaseApplication.getInstance().getContentResolver().openInputStream(uri)) {
            // openInputStream can return null; that case is reported as null like a failed read.
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Stops when read returns -1 at the end of the stream; try-with-resources closes the
            // stream on every path.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            // A missing permission and a read failure both give null, so callers cannot tell them
            // apart.
            return null;
        }
    }

    public static void uploadAvatar(String url, Bitmap bitmap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; the bytes are produced once here, and getBody returns the same array
        // on each call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] body = out.toByteArray();
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "image/jpg";
            }

            @Override
            public Map<String, String> getHeaders() {
                return AuthHeaders.getInstance().getHeaders();
            }
        };
        // Not cached, so each call reaches the server.
        request.setShouldCache(false);
        BaseApplication.getInstance().addToRequestQueue(request);
    }
}
