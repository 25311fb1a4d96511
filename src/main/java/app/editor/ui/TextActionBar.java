/*
 * Builds a text-editing action bar by inflating a layout into itself and attaching one click
 * listener to its buttons. It then uses the tag passed in to pick the label, the next and back
 * icons, and which buttons show. The tag is compared case-insensitively with Utils.ModesType
 * names, and any other tag falls through to the design setup. Every branch hides the word-mode and
 * line-mode buttons.
 */
package app.editor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import collage.FreestyleView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

public class TextActionBar extends LinearLayout {

    /**
     * These labels are public and not final, so a value assigned to them affects bars configured
     * afterwards.
     */
    public static String textLabel = "Text";
    public static String lineModeLabel = "Line Mode";
    public static String wordModeLabel = "Word Mode";
    public static String designLabel = "Design";
    public static String editTextLabel = "Edit Text";
    public static String freestyleLabel = "FreeStyle";
    public static String colorLabel = "Color";

    public TextActionBar(Context context,String nameTag, OnClickListener listener) {
        super(context);
        configure(context,nameTag, listener);
    }

    /**
     * The tag must be non-null, because each comparison calls a method on it. The listener tells
     * buttons apart by the view passed to onClick.
     */
    public View configure(Context context, String tag, final OnClickListener listener) {

        // Inflating with this bar as root attaches the layout and returns the bar itself, so
        // view.findViewById and findViewById search the same tree.
        View view  = LayoutInflater.from(context).inflate(R.layout.actionbar_text, this);

        ((TextView)findViewById(R.id.tvCurrentViewTag)).setText(tag);
        // Same view that was given the tag text just above; every branch below overwrites that
        // text with a label.
        TextView tvCurrentModeTag = (TextView) findViewById(R.id.tvCurrentViewTag);

        findViewById(R.id.btnNext).setOnClickListener(listener);
        findViewById(R.id.btnSubText).setOnClickListener(listener);
        // The wrapper only forwards, so the listener receives the back button itself as v.
        view.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        findViewById(R.id.btnWordMode).setOnClickListener(listener);
        findViewById(R.id.btnNormalMode).setOnClickListener(listener);
        findViewById(R.id.btnLineMode).setOnClickListener(listener);

        // Only the label gets the regular custom font here; the buttons keep whatever the layout
        // gives them.
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvCurrentModeTag);

        // Word and line mode share the same setup apart from the label: a double tick for next and
        // a close icon for back.
        if(tag.equalsIgnoreCase(Utils.ModesType.Word.name()))
        {
            tvCurrentModeTag.setText(wordModeLabel);
            tvCurrentModeTag.setVisibility(View.VISIBLE);
            findViewById(R.id.btnWordMode).setVisibility(View.GONE);
            findViewById(R.id.btnLineMode).setVisibility(View.GONE);

            ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_tick_double);
            ((ImageView)view.findViewById(R.id.btnBack)).setImageResource(R.drawable.ic_close_ab);

        }else if(tag.equalsIgnoreCase(Utils.ModesType.Line.name())){

            tvCurrentModeTag.setText(lineModeLabel);
            tvCurrentModeTag.setVisibility(View.VISIBLE);
            findViewById(R.id.btnWordMode).setVisibility(View.GONE);
            findViewById(R.id.btnLineMode).setVisibility(View.GONE);

            ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_tick_double);
            ((ImageView)view.findViewById(R.id.btnBack)).setImageResource(R.drawable.ic_close_ab);

        }else if(tag.equalsIgnoreCase(Utils.ModesType.UpdateText.name())){

            // Editing existing text uses a single tick, unlike the word and line modes.
            tvCurrentModeTag.setText(editTextLabel);
            tvCurrentModeTag.setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_tick_single);
            ((ImageView)view.findViewById(R.id.btnBack)).setImageResource(R.drawable.ic_close_ab);

            view.findViewById(R.id.btnWordMode).setVisibility(View.GONE);
            view.findViewById(R.id.btnLineMode).setVisibility(View.GONE);

        }else if(tag.equalsIgnoreCase(Utils.ModesType.TEXT.name())){

            tvCurrentModeTag.setText(textLabel);
            tvCurrentModeTag.setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_tick_single);

            // A double tick is used only when the context is the activity itself, its current
            // fragment is an EditorFragment and that fragment's open tool is a FreestyleView;
            // otherwise the single tick stays.
            if(context instanceof LightxActivity) {
                LightxActivity lightxActivity = (LightxActivity) context;
                if(lightxActivity.getCurrentFragment() instanceof EditorFragment){
                    EditorFragment editorFragmentFresh = (EditorFragment) lightxActivity.getCurrentFragment();
                    if (editorFragmentFresh != null && editorFragmentFresh.getOpenBaseToolView() instanceof FreestyleView) {
                        ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_tick_double);
                    } else {
                        ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_tick_single);
                    }
                }
            }

            ((ImageView)view.findViewById(R.id.btnBack)).setImageResource(R.drawable.ic_close_ab);

            view.findViewById(R.id.btnWordMode).setVisibility(View.GONE);
            view.findViewById(R.id.btnLineMode).setVisibility(View.GONE);
        } else if (tag.equalsIgnoreCase(Utils.ModesType.FREESTYLE.name())) {
            // Freestyle and color both hide the back button, leaving next as the only way out of
            // the bar.
            tvCurrentModeTag.setText(freestyleLabel);
            tvCurrentModeTag.setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_tick_double);
            ((ImageView)view.findViewById(R.id.btnBack)).setImageResource(R.drawable.ic_close_ab);
            ((ImageView)view.findViewById(R.id.btnBack)).setVisibility(GONE);
            view.findViewById(R.id.btnWordMode).setVisibility(View.GONE);
            view.findViewById(R.id.btnLineMode).setVisibility(View.GONE);
        }else if(tag.equalsIgnoreCase(Utils.ModesType.COLOR.name())){

            tvCurrentModeTag.setText(colorLabel);
            tvCurrentModeTag.setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_tick_double);
            ((ImageView)view.findViewById(R.id.btnBack)).setImageResource(R.drawable.ic_close_ab);
            ((ImageView)view.findViewById(R.id.btnBack)).setVisibility(GONE);
            view.findViewById(R.id.btnWordMode).setVisibility(View.GONE);
            view.findViewById(R.id.btnLineMode).setVisibility(View.GONE);

        } else {
            ((TextView)findViewById(R.id.tvCurrentViewTag)).setText(designLabel);
            // Any unmatched tag gets the design label and rounded next and back icons instead of
            // ticks.
            tvCurrentModeTag.setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.btnNext)).setImageResource(R.drawable.ic_next_rounded);
            ((ImageView)view.findViewById(R.id.btnBack)).setImageResource(R.drawable.ic_back_rounded);
            findViewById(R.id.btnWordMode).setVisibility(View.GONE);
            findViewById(R.id.btnLineMode).setVisibility(View.GONE);

        }
        // Returns this bar, since inflate returned its root.
        return view;
    }

}
