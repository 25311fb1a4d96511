package com.altarel.photo.filter.editor.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the program: runs {@link LauncherScreenshot} in Robolectric's sandbox (its runner builds
 * the Application from the manifest) and exits with its outcome.
 * {@code -Dapp.intent=send:/path/image.png} or {@code view:/path/image.png} starts it with an image.
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LauncherScreenshot.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
