/*
 * Stand-in for the internal service interface of the YouTube Android Player API, which no
 * registry serves. The code only extends it, so it declares nothing.
 */
package com.google.android.youtube.player.internal;

public interface IYouTubeService {
}
