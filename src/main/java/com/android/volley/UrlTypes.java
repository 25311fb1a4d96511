/*
 * Lists the content category names as constants of the nested TYPE enum, in a fixed declaration
 * order.
 */
package com.android.volley;

public class UrlTypes {
    public enum TYPE {
        all,
        backdrop,
        effect,
        frame,
        pattern,
        sticker,
        colors,
        feed,
        project,
        proproject,
        teplateAssets,
        cutouts,
        collection,
        portrait,
        blendProject
    }
}
