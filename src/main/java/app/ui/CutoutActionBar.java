/*
 * Custom action bar for cutout and editing screens: it inflates a layout holding title, back,
 * next, undo, redo, compare, info, edge-strength and edit controls, and routes their clicks either
 * to a caller-supplied listener or to its own onClick. Owners set the filter id, final-screen flag
 * and compare listener; the next button then drives a step sequence that saves the open tool's
 * result and starts CutoutActivity for a result. The undo and redo setters hide the title whenever
 * either control shows, and stepCount and processing gate repeated next presses.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callback.ShowHideCallback;
import app.callback.SaveCallback2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CutoutActivity;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.CreativeCutoutView;
import com.altarel.photo.filter.editor.view.CutoutToolView;
import com.altarel.photo.filter.editor.view.CutoutView;
import com.altarel.photo.filter.editor.view.EraserToolView;
import app.shape.edit.CustomShapeFragment;

public class CutoutActionBar extends LinearLayout implements View.OnClickListener {
    /**
     * Cast in onClick to CutoutActivity, Activity or EditorBaseActivity depending on the branch;
     * the next-button launch paths need it to be an Activity or the cast throws.
     */
    private Context context;
    private LayoutInflater inflater;
    private ImageView nextButton, backButton;
    private String title;
    /**
     * Set only by the four-argument constructor; when null, every fragment-dependent click branch
     * does nothing.
     */
    private ToolFragment fragment;
    /**
     * filterId stays -1 until setFilterId, matching no drawer id, so next falls to the plain
     * launch; stepCount counts lasso next presses and returns to 0 only via resetStepCount.
     */
    private int filterId = -1, stepCount = 0;
    private TextView undoTitle, redoTitle;
    private ImageView undoImage, redoImage;
    private View.OnClickListener clickListener;
    /**
     * Read in init, which runs inside the constructor before any setter, so init always sees false
     * and picks the arrow icon.
     */
    private boolean isFinalScreen = false;
    /**
     * May be null; compare touches are then still consumed but trigger nothing.
     */
    private ShowHideCallback compareListener;
    /**
     * Set before a save starts and cleared in its onComplete, so further next presses are ignored
     * while a save is pending.
     */
    private boolean processing = false;

    /**
     * Leaves fragment null, so only listener-driven and CutoutActivity behaviour works with this
     * form.
     */
    public CutoutActionBar(Context context, String title, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        init(context, title, clickListener);
    }

    public CutoutActionBar(Context context, String title, ToolFragment fragment, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        this.title = title;
        init(context, title, clickListener);
    }

    /**
     * The layout must be inflated into this view first, since every findViewById below searches
     * the inflated children.
     */
    private void init(Context context, String title, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.title = title;

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.actionbar_cutout, this);
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText(title);
        undoTitle = findViewById(R.id.undoLayout).findViewById(R.id.toolTitle);
        undoImage = findViewById(R.id.undoLayout).findViewById(R.id.toolImage);
        redoTitle = findViewById(R.id.redoLayout).findViewById(R.id.toolTitle);
        redoImage = findViewById(R.id.redoLayout).findViewById(R.id.toolImage);

        // Undo and redo show only their icons; the titles still get colours from the state
        // setters.
        undoTitle.setVisibility(View.GONE);
        redoTitle.setVisibility(View.GONE);

        // For a CustomShapeFragment, undo and redo go to its toolClickListener, tagged with
        // entries 1 and 2 of getFilters, so this class's onClick never receives them.
        if (clickListener instanceof CustomShapeFragment) {
            findViewById(R.id.undoLayout).setOnClickListener(((CustomShapeFragment) clickListener).toolClickListener);
            findViewById(R.id.redoLayout).setOnClickListener(((CustomShapeFragment) clickListener).toolClickListener);

            findViewById(R.id.undoLayout).setTag(((CustomShapeFragment) clickListener).getFilters().get(1));
            findViewById(R.id.redoLayout).setTag(((CustomShapeFragment) clickListener).getFilters().get(2));
        } else {
            findViewById(R.id.undoLayout).setOnClickListener(this);
            findViewById(R.id.redoLayout).setOnClickListener(this);
        }

        // Press-and-hold compare: ACTION_DOWN (0) calls onHide, ACTION_UP (1) or ACTION_CANCEL (3)
        // calls onShow, so an aborted gesture still restores the view; returning true consumes
        // every event.
        findViewById(R.id.btnCompare).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case 0:
                        if (compareListener != null) {
                            compareListener.onHide();
                            break;
                        }
                        break;
                    case 1:
                    case 3:

                        if (compareListener != null) {
                            compareListener.onShow();
                            break;
                        }

                        break;
                }
                return true;
            }
        });

        // Defaulting to this makes back, next, info, edge-strength and edit reach onClick when no
        // listener was given; it happens after the undo/redo branch, which checked the raw
        // argument.
        if (this.clickListener == null) {
            this.clickListener = this;
        }

        // backButton must be found before setBackToClose, which sets its drawable without a null
        // check, so the layout must contain btnBack.
        nextButton = findViewById(R.id.btnNext);
        backButton = findViewById(R.id.btnBack);
        setBackToClose();

        // isFinalScreen is false here, so this always chooses the arrow; note the final-screen
        // icon here differs from the one setIsFinalScreen uses.
        if (nextButton != null)
            nextButton.setImageDrawable(ContextCompat.getDrawable(context, isFinalScreen ? R.drawable.ic_action_accept
                    : R.drawable.ic_arrow_next_black));

        TextView tvAbTitle = findViewById(R.id.tvCurrentViewTag);
        FrameLayout flLightxPro = findViewById(R.id.tvLightxPro);
        // The purchase prompt always goes to this class's onClick, whatever listener was supplied.
        flLightxPro.setOnClickListener(this);
        backButton.setOnClickListener(this.clickListener);
        nextButton.setOnClickListener(this.clickListener);
        findViewById(R.id.btnInfo).setOnClickListener(this.clickListener);
        findViewById(R.id.btnEdgeStrength).setOnClickListener(this.clickListener);
        findViewById(R.id.btnEdit).setOnClickListener(this.clickListener);

        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvAbTitle);
    }

    /**
     * Only swaps the drawable; the button stays clickable and its listener still fires.
     */
    public void setNextEnabled(boolean isEnabled) {
        if (nextButton != null) {
            nextButton.setImageDrawable(ContextCompat.getDrawable(context, isEnabled ? R.drawable.ic_arrow_next_black
                    : R.drawable.ic_arrow_next_black_disabled));
        }
    }

    /**
     * Shows either the purchase prompt or the next button. Custom shape: purchased shows next,
     * otherwise the prompt. Editor: unpurchased with an open tool view whose canClose is false
     * shows the prompt, otherwise next. Example: unpurchased, tool open, canClose false gives
     * prompt visible, next gone. Any other fragment, including null, changes nothing.
     */
    public void updateProVisibility() {

        if (fragment instanceof CustomShapeFragment) {
            if (PurchaseManager.getInstance().hasPurchased()) {
                findViewById(R.id.tvLightxPro).setVisibility(View.GONE);
                findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tvLightxPro).setVisibility(View.VISIBLE);
                findViewById(R.id.btnNext).setVisibility(View.GONE);
            }
        } else if (fragment instanceof EditorFragment) {
            if (!PurchaseManager.getInstance().hasPurchased()) {
                // The null-or-not-canClose clause reduces to not canClose, because the tool view
                // was already checked non-null.
                if (fragment != null && ((EditorFragment) fragment).getOpenBaseToolView() != null &&
                        (((EditorFragment) fragment).getOpenBaseToolView() == null || !((EditorFragment) fragment).getOpenBaseToolView().canClose())) {
                    findViewById(R.id.tvLightxPro).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnNext).setVisibility(View.GONE);
                    return;
                }
            }
            findViewById(R.id.tvLightxPro).setVisibility(View.GONE);
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the lasso next sequence to its first step, so the following press shows the tool
     * result again.
     */
    public void resetStepCount() {
        stepCount = 0;
    }

    /**
     * Looks the buttons up by id rather than using the fields; both ids must exist in the layout.
     */
    public void setIcons(int backIcon, int nextIcon) {
        ((ImageView) findViewById(R.id.btnBack)).setImageDrawable(ContextCompat.getDrawable(context, backIcon));
        ((ImageView) findViewById(R.id.btnNext)).setImageDrawable(ContextCompat.getDrawable(context, nextIcon));
    }

    public void setBackToClose() {
        backButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_ab));
    }

    public void setBackToArrow() {
        backButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_black));
    }

    public void setCompareVisible(boolean isVisible) {
        findViewById(R.id.btnCompare).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses INVISIBLE, keeping the button's space, unlike the GONE used by the other visibility
     * setters.
     */
    public void setNextVisible(boolean isVisible) {
        if (nextButton != null)
            nextButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Recomputes the title afterwards so it reappears once both undo and redo are hidden.
     */
    public void setRedoVisible(boolean isVisible) {
        findViewById(R.id.redoLayout).setVisibility(isVisible ? View.VISIBLE : View.GONE);

        updateHintVisibility();
    }

    public void setUndoVisible(boolean isVisible) {
        findViewById(R.id.undoLayout).setVisibility(isVisible ? View.VISIBLE : View.GONE);

        updateHintVisibility();
    }

    /**
     * Receives only clicks routed here: undo and redo unless a CustomShapeFragment took them, the
     * purchase prompt always, and the remaining buttons only when no listener was supplied.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks the open tool view to restore; ignored without an editor fragment or an open
            // tool.
            case R.id.btnInfo:
                if (fragment != null && fragment instanceof EditorFragment) {
                    if (((EditorFragment) fragment).getOpenBaseToolView() != null)
                        ((EditorFragment) fragment).getOpenBaseToolView().onRestore();
                }
                break;

            // Inside CutoutActivity, back cancels with RESULT_CANCELED and finishes; otherwise an
            // editor fragment handles the cancel.
            case R.id.btnBack:
                if (context != null && context instanceof CutoutActivity) {
                    ((CutoutActivity) context).setResult(Activity.RESULT_CANCELED);
                    ((CutoutActivity) context).finish();
                } else {
                    if (fragment != null) {
                        if (fragment instanceof EditorFragment)
                            ((EditorFragment) fragment).onCancelClicked();
                    }
                }
                break;

            // Next either accepts and finishes CutoutActivity or advances the open tool's flow;
            // each launch from here uses request code 1004.
            case R.id.btnNext:
                if (context != null && context instanceof CutoutActivity) {
                    ((CutoutActivity) context).setResult(Activity.RESULT_OK);
                    ((CutoutActivity) context).finish();
                } else if (fragment != null) {
                    // The lasso tool takes an extra step before the cutout screen opens
                    if (filterId == R.id.drawer_creative_cutout_lasso && stepCount == 0) {
                        // Lasso first press: stepCount goes 0 to 1 and the tool result is shown
                        // with no save; processing is untouched and the fragment is cast to
                        // EditorFragment without a check.
                        stepCount++;
                        ((EditorFragment) fragment).showToolResult();
                        return;
                    }

                    // Guards every path below, including the plain launch, against a second press
                    // while a save is pending.
                    if (processing) return;
                    processing = true;
                    // Lasso second press: the CutoutView saves, then onComplete clears processing
                    // and opens CutoutActivity with title and crop-string extras. Trace: press one
                    // shows result, press two saves, press three during the save is ignored.
                    if (filterId == R.id.drawer_creative_cutout_lasso && stepCount == 1) {
                        if (fragment instanceof EditorFragment && ((EditorFragment) fragment).getOpenBaseToolView() != null
                                && ((EditorFragment) fragment).getOpenBaseToolView() instanceof CutoutView) {
                            ((CutoutView) ((EditorFragment) fragment).getOpenBaseToolView()).saveResult(new SaveCallback2() {
                                @Override
                                public void onComplete() {
                                    processing = false;
                                    Intent intent = new Intent(context, CutoutActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("param1", context.getString(R.string.string_crop));
                                    ((Activity) context).startActivityForResult(intent, 1004);
                                }
                            });
                        }
                        return;
                    } else if (filterId == R.id.drawer_creative_cutout_lasso_magic && stepCount == 0) {
                        if (fragment instanceof EditorFragment && ((EditorFragment) fragment).getOpenBaseToolView() != null &&
                                ((EditorFragment) fragment).getOpenBaseToolView() instanceof CutoutToolView) {
                            if (((CutoutToolView) ((EditorFragment) fragment).getOpenBaseToolView()).isCutoutActive())
                                ((CutoutToolView) ((EditorFragment) fragment).getOpenBaseToolView()).saveResult(new SaveCallback2() {
                                    @Override
                                    public void onComplete() {
                                        processing = false;
                                        Intent intent = new Intent(context, CutoutActivity.class);
                                        intent.putExtra("title", title);
                                        intent.putExtra("param3", true);
                                        intent.putExtra("param1", context.getString(R.string.string_crop));
                                        ((Activity) context).startActivityForResult(intent, 1004);
                                    }
                                });
                            else
                                processing = false;
                        }
                        return;
                    } else if (filterId == R.id.drawer_creative_eraser && stepCount == 0) {
                        if (fragment instanceof EditorFragment && ((EditorFragment) fragment).getOpenBaseToolView() != null
                                && ((EditorFragment) fragment).getOpenBaseToolView() instanceof EraserToolView) {
                            ((EraserToolView) ((EditorFragment) fragment).getOpenBaseToolView()).saveResult(new SaveCallback2() {
                                @Override
                                public void onComplete() {
                                    processing = false;
                                    Intent intent = new Intent(context, CutoutActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("param1", context.getString(R.string.string_crop));
                                    ((Activity) context).startActivityForResult(intent, 1004);
                                }
                            });
                        }
                        return;
                    } else if (filterId == R.id.drawer_creative_cutout && stepCount == 0) {
                        if (fragment instanceof EditorFragment && ((EditorFragment) fragment).getOpenBaseToolView() != null
                                && ((EditorFragment) fragment).getOpenBaseToolView() instanceof CreativeCutoutView) {
                            ((CreativeCutoutView) ((EditorFragment) fragment).getOpenBaseToolView()).saveResult(new SaveCallback2() {
                                @Override
                                public void onComplete() {
                                    processing = false;
                                    Intent intent = new Intent(context, CutoutActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("param1", context.getString(R.string.string_crop));
                                    ((Activity) context).startActivityForResult(intent, 1004);
                                }
                            });
                        }
                        return;
                    }

                    // Any other filter, including the default -1, launches immediately with only
                    // the title extra, so processing is cleared first.
                    processing = false;

                    Intent intent = new Intent(context, CutoutActivity.class);
                    intent.putExtra("title", title);
                    ((Activity) context).startActivityForResult(intent, 1004);
                }
                break;

            // Undo forwards to the open tool view's onTouchUp.
            case R.id.undoLayout:
                if (fragment != null && fragment instanceof EditorFragment) {
                    if (((EditorFragment) fragment).getOpenBaseToolView() != null)
                        ((EditorFragment) fragment).getOpenBaseToolView().onTouchUp();
                }
                break;

            // Redo forwards to the open tool view's onRedo.
            case R.id.redoLayout:
                if (fragment != null && fragment instanceof EditorFragment) {
                    if (((EditorFragment) fragment).getOpenBaseToolView() != null)
                        ((EditorFragment) fragment).getOpenBaseToolView().onRedo();
                }
                break;

            // Purchase type depends on the fragment: custom shape fragments request the
            // custom-shape type, any other fragment the quota type; a context that is not an
            // EditorBaseActivity does nothing.
            case R.id.tvLightxPro:
                if (context instanceof EditorBaseActivity) {
                    if (fragment instanceof CustomShapeFragment)
                        ((EditorBaseActivity) context).startPurchaseIntent(Constants.PurchaseIntentType.CUSTOM_SHAPE_PRO);
                    else
                        ((EditorBaseActivity) context).startPurchaseIntent(Constants.PurchaseIntentType.MAGIC_QUOTA_EXHAUSTED);
                }
                break;
        }
    }

    /**
     * true gives normal text colour and the enabled redo icon, false the light colour and the
     * disabled icon; in both cases the control becomes visible and the title is hidden.
     */
    public void setRedoState(boolean state) {
        redoTitle.setTextColor(ContextCompat.getColor(context, state ? R.color.svg_text_color : R.color.svg_text_color_light));
        redoImage.setImageDrawable(ContextCompat.getDrawable(context, state ? R.drawable.ic_redo : R.drawable.ic_redo_disabled));

        ((TextView) findViewById(R.id.tvCurrentViewTag)).setVisibility(View.GONE);

        setRedoVisible(true);
    }

    /**
     * Same as setRedoState for the undo control.
     */
    public void setUndoState(boolean state) {
        undoTitle.setTextColor(ContextCompat.getColor(context, state ? R.color.svg_text_color : R.color.svg_text_color_light));
        undoImage.setImageDrawable(ContextCompat.getDrawable(context, state ? R.drawable.ic_undo : R.drawable.ic_undo_disabled));

        ((TextView) findViewById(R.id.tvCurrentViewTag)).setVisibility(View.GONE);

        setUndoVisible(true);
    }

    /**
     * The title shows only when neither undo nor redo is VISIBLE; for example undo VISIBLE with
     * redo GONE hides it, and both GONE shows it.
     */
    public void updateHintVisibility() {
        boolean undoVisible = findViewById(R.id.undoLayout).getVisibility() == View.VISIBLE;
        boolean redoVisible = findViewById(R.id.redoLayout).getVisibility() == View.VISIBLE;

        findViewById(R.id.tvCurrentViewTag).setVisibility((undoVisible || redoVisible) ? View.GONE : View.VISIBLE);
    }

    /**
     * Expects a colour resource id, resolved through ContextCompat, not a packed ARGB value.
     */
    public void setActionBarColor(int color) {
        findViewById(R.id.rlParentLayout).setBackgroundColor(ContextCompat.getColor(context, color));
    }

    /**
     * Replaces any earlier listener; passing null makes compare touches do nothing.
     */
    public void setCompareListener(ShowHideCallback showHideMultiSkyCallback) {
        this.compareListener = showHideMultiSkyCallback;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setEdgeStrengthVisibility(int visible) {
        findViewById(R.id.btnEdgeStrength).setVisibility(visible);
    }

    public void setEditVisibility(int visibility) {
        findViewById(R.id.btnEdit).setVisibility(visibility);
    }

    /**
     * Chooses which next-button branch runs; should match one of the drawer ids compared in
     * onClick.
     */
    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * Updates the flag and the next icon together: tick for the final screen, arrow otherwise.
     */
    public void setIsFinalScreen(boolean isFinalScreen) {
        this.isFinalScreen = isFinalScreen;

        if (nextButton != null)
            nextButton.setImageDrawable(ContextCompat.getDrawable(context, isFinalScreen ? R.drawable.ic_tick_single : R.drawable.ic_arrow_next_black));

    }

    /**
     * Also updates the stored title, which later CutoutActivity launches pass as the title extra.
     */
    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText(title);
    }

    /**
     * Controls the info button, whose click restores the open tool view.
     */
    public void setTutorialsVisibility(int visibility) {
        findViewById(R.id.btnInfo).setVisibility(visibility);
    }
}
