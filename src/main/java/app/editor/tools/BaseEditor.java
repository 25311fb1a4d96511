/*
 * Abstract base that pairs an observable dirty flag with a model. Changing the flag notifies
 * observers of the editor itself, and setDirty copies the same value into the model's initialized
 * state whenever a model exists.
 */
package app.editor.tools;

import androidx.databinding.BaseObservable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public abstract class BaseEditor extends BaseObservable {
    private ObservableBoolean dirtyFlag = new ObservableBoolean();

    public BaseEditor() {
        // Forwards each flag change to notifyChange so bindings on the editor refresh;
        // ObservableBoolean fires only when the stored value actually changes.
        this.dirtyFlag.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                BaseEditor.this.notifyChange();
            }
        });
    }

    public boolean isDirty() {
        return dirtyFlag.get();
    }

    public void setDirty(boolean dirty) {
        dirtyFlag.set(dirty);
        if (getModel() != null)
            getModel().setInitialized(dirty);
    }

    public abstract OptionType getOptionType();

    public abstract Base getModel();

    public abstract void reset();
}
