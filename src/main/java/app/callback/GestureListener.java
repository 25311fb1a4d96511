package app.callback;

public interface GestureListener {
    /**
     * Has two abstract methods, so it cannot be written as a lambda.
     */
    void onTransform(int lastMode, int lastGesture, float x, float y, float angle);
    void onIndexChanged(int index);
}
