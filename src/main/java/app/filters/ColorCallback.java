package app.filters;

/**
 * Listener for a colour picked on the image: the picked value arrives as a colour.
 */
public abstract class ColorCallback implements ValuePickedListener {

    public abstract void onColorPicked(int color);

    @Override
    public void onValueChanged(int value) {
        onColorPicked(value);
    }
}
