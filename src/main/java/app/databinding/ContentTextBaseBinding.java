/*
 * Abstract data-binding base for a four-text layout: it exposes the header, body, secondary and
 * footer text views and holds the string variables that a subclass's executeBindings copies into
 * them.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

public abstract class ContentTextBaseBinding extends ViewDataBinding {
    public final AppCompatTextView bodyView;
    public final AppCompatTextView secondaryView;
    public final AppCompatTextView footerView;
    public final AppCompatTextView headerView;
    // variables;
    protected String bodyText;
    protected String secondaryText;
    protected String footerText;
    protected String headerText;

    /**
     * Passes the observed-field count to ViewDataBinding and stores the four text views;
     * contentBarrier is accepted but kept in no field.
     */
    protected ContentTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView headerView, AppCompatTextView bodyView, Barrier contentBarrier, AppCompatTextView secondaryView, AppCompatTextView footerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerView = headerView;
        this.bodyView = bodyView;
        this.secondaryView = secondaryView;
        this.footerView = footerView;
    }
}
