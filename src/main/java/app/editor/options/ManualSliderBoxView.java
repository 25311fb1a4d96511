/*
 * Adds undo and redo buttons to the inherited header. Their visibility and enabled state are kept
 * in four flags, so a setter works whether it is called before or after the header exists. Clicks
 * go to the open tool view of the fragment.
 */
package app.editor.options;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;

/**
 * A slider panel for manual brushing, with undo and redo in its header. The editor reports their
 * state through the four setters: the visible ones show or hide redo and undo, and the enabled ones
 * enable them.
 */
public class ManualSliderBoxView extends SliderBoxView {
    private TextView undo;
    private TextView redo;
    private boolean undoVisible;
    private boolean redoVisible;
    private boolean undoEnabled;
    private boolean redoEnabled;

    public ManualSliderBoxView(Context context, ToolFragment fragment) {
        super(context, fragment);
    }

    @Override
    protected LinearLayout buildHeader() {
        LinearLayout header = super.buildHeader();
        // button(0) sets no text, so the label comes from the setText call that follows.
        undo = button(0);
        undo.setText("Undo");
        // The cast requires the fragment to be an EditorFragment; with any other ToolFragment, a
        // click throws ClassCastException.
        undo.setOnClickListener(v -> ((EditorFragment) fragment).getOpenBaseToolView().onUndo());
        redo = button(0);
        redo.setText("Redo");
        redo.setOnClickListener(v -> ((EditorFragment) fragment).getOpenBaseToolView().onRedo());
        // The parent header holds cancel, title and done in that order, so indexes 1 and 2 put
        // undo and redo between cancel and the title.
        header.addView(undo, 1);
        header.addView(redo, 2);
        // Applies any flags that setters stored before the header was built.
        updateButtons();
        return header;
    }

    public void setRedoVisible(boolean visible) {
        redoVisible = visible;
        updateButtons();
    }

    public void setUndoVisible(boolean visible) {
        undoVisible = visible;
        updateButtons();
    }

    public void setRedoEnabled(boolean enabled) {
        redoEnabled = enabled;
        updateButtons();
    }

    public void setUndoEnabled(boolean enabled) {
        undoEnabled = enabled;
        updateButtons();
    }

    private void updateButtons() {
        // The buttons stay null until buildHeader runs, and both are assigned there together, so
        // checking undo alone is enough.
        if (undo != null) {
            undo.setVisibility(undoVisible ? View.VISIBLE : View.GONE);
            undo.setEnabled(undoEnabled);
            redo.setVisibility(redoVisible ? View.VISIBLE : View.GONE);
            redo.setEnabled(redoEnabled);
        }
    }
}
