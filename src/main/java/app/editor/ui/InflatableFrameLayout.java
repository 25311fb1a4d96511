/*
 * Base frame layout whose constructors run a fixed setup: optionally inflate a layout into itself,
 * then collect child views, then signal readiness, with each step supplied by a subclass.
 */
package app.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

 abstract public class InflatableFrameLayout extends FrameLayout {

    public InflatableFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public InflatableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Runs inside the superclass constructor, before a subclass's own field initializers, so a
     * subclass field with an explicit initializer is reset after this returns.
     */
    public void init (Context context, AttributeSet attrs){
        if ( shouldInflateLayout() ) {
            LayoutInflater.from(context).inflate(getLayoutResourceId(), this);
        }
        getUIReferences();
        onViewReady();
    }

    public abstract boolean shouldInflateLayout();
    public abstract int getLayoutResourceId();
    public abstract void getUIReferences();
    public abstract void onViewReady();

    public void setActive(boolean active) {}
    public void setTouchEnable(boolean enable) {}

}
