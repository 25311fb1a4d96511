/*
 * Declares the abstract binding for the export-video layout. It holds final references to the
 * layout's views, set once by the constructor, plus a visible value that subclasses set through
 * setVisible. The static inflate methods inflate that layout with no parent and without attaching
 * it. They return the binding the data binding library builds for it, cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.view.VideoLockedSeekBar;

public abstract class ExportLayoutBindingBase extends ViewDataBinding {
    
    public final ImageView imgPlay;
    
    public final LinearLayout layoutExport;
    
    public final TextView tvExportTitle;
    
    public final ImageView imgClose;

    public final TextView caption;
    
    public final VideoLockedSeekBar seekBar;
    
    public final LinearLayout layoutOptions;
    
    public final Switch switchAudio;
    
    public final AppCompatTextView tvSize;
    
    public final TextView tvDuration;
    
    public final TextView tvFormat;

    /**
     * Holds the value a subclass stores through setVisible; this class does not read it itself.
     */
    protected Boolean visible;

    protected ExportLayoutBindingBase(Object bindingComponent, View root, int localFieldCount,
            ConstraintLayout header, ConstraintLayout footer, TextView hint, ImageView imgPlay,
            LinearLayout layoutExport, TextView tvExportTitle, ImageView imgClose, TextView caption,
            VideoLockedSeekBar seekBar, LinearLayout layoutOptions, Switch switchAudio,
            AppCompatTextView tvSize, TextView tvDuration, TextView tvFormat) {
        // localFieldCount is passed straight to ViewDataBinding, which sizes its tracking of
        // observed fields by it.
        super(bindingComponent, root, localFieldCount);
        this.imgPlay = imgPlay;
        this.layoutExport = layoutExport;
        this.tvExportTitle = tvExportTitle;
        this.imgClose = imgClose;
        this.caption = caption;
        this.seekBar = seekBar;
        this.layoutOptions = layoutOptions;
        this.switchAudio = switchAudio;
        this.tvSize = tvSize;
        this.tvDuration = tvDuration;
        this.tvFormat = tvFormat;
    }

    public abstract void setVisible(Boolean visible);

    public static ExportLayoutBindingBase inflate(LayoutInflater inflater) {
        // Uses the default component set on DataBindingUtil, which is null unless one was
        // installed.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ExportLayoutBindingBase inflate(LayoutInflater inflater, 
            Object component) {
        // With a null parent and attach false, the root gets no layout parameters from a parent;
        // the cast throws ClassCastException if the binding built for this layout is not a
        // subclass of this type.
        return (ExportLayoutBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.layout_export_video, 
                null, false, component);
    }
}
