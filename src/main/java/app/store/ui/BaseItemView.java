/*
 * Base for views that produce RecyclerView rows for a store screen. Subclasses override
 * createViewHolder2 to inflate a row through inflateView, and override bindViewHolder to fill it;
 * the base versions return null. Each constructor casts its context to EditorBaseActivity, so the
 * context must be that type, and keeps the activity and its inflater for later inflation.
 */
package app.store.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.util.FontUtils;

public class BaseItemView extends LinearLayout implements View.OnClickListener {

    public BaseItemView(Context context) {
        // Delegates to the AttributeSet constructor, so this form sets MATCH_PARENT layout params
        // and inflates nothing.
        this(context, (AttributeSet) null);
    }

    public BaseItemView(Context context, int viewId) {
        super(context);
        activity = (EditorBaseActivity) context;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this LinearLayout itself.
        layoutInflater.inflate(viewId, this, true);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (EditorBaseActivity) context;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int viewType) {
        return null;
    }

    public View bindViewHolder(int position, RecyclerView.ViewHolder holder, ViewGroup parent) {
        return null;
    }

    public View inflateView(int viewId, ViewGroup parent) {
        // Records the requested layout id, which getTypeId returns; overrides that swap the id
        // store their own layout id here.
        this.typeId = viewId;
        View v;
        // With attachToRoot false the layout's root takes layout params from the parent without
        // being added to it; when there is no parent, this view fills that role.
        if (parent != null) {
            v = this.layoutInflater.inflate(viewId, parent, false);
        } else
            v = this.layoutInflater.inflate(viewId, this, false);
        FontUtils.applyDefaultFontToViews(this.activity, v);
        return v;
    }

    @Override
    public void onClick(View v) {

    }

    protected EditorBaseActivity activity = null;

    protected LayoutInflater layoutInflater = null;

    protected int typeId;

    protected BusinessObject businessObject = null;

    protected String screenTitle;

    public String getScreenTitle() {
        return screenTitle;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setBusinessObject(BusinessObject businessObject) {
        this.businessObject = businessObject;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }
}
