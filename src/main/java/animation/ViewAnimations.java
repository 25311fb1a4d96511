/*
 * Slides panels and views vertically in and out with TranslateAnimation, and grows a view's height
 * with ValueAnimator. The hide and show helpers first check the view's current visibility. They
 * then hand off to slideOutAndHide or slideInWithDuration. Those two take the travel distance from
 * the view's measured height, and fall back to a supplied size when the height is still 0. Hiding
 * ends by setting the view GONE in the animation's end callback, while showing sets VISIBLE before
 * the slide starts.
 */
package animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;

public class ViewAnimations {
    public static void hideRightPanel(ToolFragment fragment) {
        if (fragment.getRightPanel().getVisibility() != View.GONE) {
            slideOut(fragment.getRightPanel());
        }
    }

    public static void hideLeftPanel(ToolFragment fragment) {
        if (fragment.getLeftPanel().getVisibility() != View.GONE) {
            slideOut(fragment.getLeftPanel());
        }
    }

    public static void hideBottomPanel(ToolFragment fragment) {
        if (fragment.getBottomPanel().getVisibility() != View.GONE) {
            slideOut(fragment.getBottomPanel());
        }
    }

    /**
     * When a fragment is active, the slider is the tool fragment's left panel; otherwise the
     * activity's own bottomToolbarSlider2 view is hidden.
     */
    public static void hideToolbarSlider(EditorBaseActivity activity) {
        if (activity.getCurrentFragment() != null) {
            hideLeftPanelFromFragment(activity.getToolFragment());
            return;
        }
        View view = activity.findViewById(R.id.bottomToolbarSlider2);
        if (view.getVisibility() != View.GONE) {
            slideOut(view);
        }
    }

    /**
     * Closes a tool's panels: slides out whichever of the fragment's right, left and bottom
     * panels are shown.
     */
    public static void animateClose(ToolFragment fragment) {
        // The hide helpers read each panel's visibility without a null check, so each panel is
        // tested here before its helper is called.
        if (fragment.getRightPanel() != null) hideRightPanel(fragment);
        if (fragment.getLeftPanel() != null) hideLeftPanel(fragment);
        if (fragment.getBottomPanel() != null) hideBottomPanel(fragment);
    }

    public static void hideLeftPanelFromFragment(ToolFragment fragment) {
        if (fragment.getLeftPanel().getVisibility() != View.GONE) {
            slideOut(fragment.getLeftPanel());
        }
    }

    /**
     * Uses a 50 px fallback distance and 200 ms; the distance applies only when the view's height
     * reads 0.
     */
    public static void slideOut(final View view) {
        slideOut(view, 50, false);
    }

    public static void slideOut(View view, int size, boolean onlyOffset) {
        slideOutAndHide(view, onlyOffset, size, null, 200);
    }

    public static void slideOutWithDuration(View view, int size, boolean onlyOffset, int duration) {
        slideOutAndHide(view, onlyOffset, size, null, duration);
    }

    public static void slideOutWithListener(View view, boolean onlyOffset, int offset, Animation.AnimationListener listener) {
        slideOutAndHide(view, onlyOffset, offset, listener, 200);
    }

    /**
     * Distance example: a laid-out view 120 px tall with onlyOffset false moves 120 px down; with
     * height 0 and size 50 it moves 50 px; with onlyOffset true it always moves size px, whatever
     * its height.
     */
    public static void slideOutAndHide(final View view, boolean onlyOffset, int size, final Animation.AnimationListener listener, int duration) {
        // A view that is already GONE is left as is, and the listener's callbacks never fire in
        // that case.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        TranslateAnimation tAnimation;
        int height = view.getHeight();
        if (height == 0) {
            height = size;
        }
        if (!onlyOffset) {
            tAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) height);
        } else {
            tAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) size);
        }
        tAnimation.setDuration(duration);
        tAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            // The view is hidden only once the slide ends; TranslateAnimation moves the drawing
            // and not the layout, so without this the view would reappear in its original place.
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        view.startAnimation(tAnimation);
    }

    public static void showLeftPanel(ToolFragment fragment) {
        if (fragment.getLeftPanel().getVisibility() != View.VISIBLE) {
            slideIn(fragment.getLeftPanel());
        }
    }

    public static void showBottomPanel(ToolFragment fragment) {
        if (fragment.getBottomPanel().getVisibility() != View.VISIBLE) {
            slideIn(fragment.getBottomPanel());
        }
    }

    public static void showToolbarSlider(EditorBaseActivity activity) {
        if (activity.getCurrentFragment() != null) {
            showLeftPanelFromFragment(activity.getToolFragment());
            return;
        }
        View view = activity.findViewById(R.id.bottomToolbarSlider2);
        if (view.getVisibility() != View.VISIBLE) {
            slideIn(view);
        }
    }

    public static void showLeftPanelFromFragment(ToolFragment fragment) {
        if (fragment.getLeftPanel().getVisibility() != View.VISIBLE) {
            slideIn(fragment.getLeftPanel());
        }
    }

    /**
     * Uses an 80 px fallback start distance and 200 ms.
     */
    public static void slideIn(View view) {
        slideIn(view, 80, false);
    }

    public static void slideIn(View view, int size, boolean onlyOffset) {
        slideInWithDuration(view, size, onlyOffset, 200);
    }

    public static void slideInWithDuration(final View view, int size, boolean onlyOffset, int duration) {
        // Visibility is set first so the view is drawn during the slide; a view coming back from
        // GONE can still report height 0 here, in which case size is used.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation tAnimation;
        int offset = view.getHeight();
        if (offset == 0) {
            offset = size;
        }
        if (!onlyOffset) {
            // Starts offset px below the final position and moves up to it, the reverse of the
            // slide-out translation.
            tAnimation = new TranslateAnimation(0.0f, 0.0f, (float) offset, 0.0f);
        } else {
            tAnimation = new TranslateAnimation(0.0f, 0.0f, (float) size, 0.0f);
        }
        tAnimation.setDuration(duration);
        tAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(tAnimation);
    }

    /**
     * Animates the layout height from 0 to the actionbar_height dimension over 200 ms; each update
     * writes the new height into the layout params and sets them back, so the view is laid out
     * again at that height.
     */
    public static void expandToActionbarHeight(final View view) {
        int endHeight = PhotoApplication.getInstance2().getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        ValueAnimator anim = ValueAnimator.ofInt(0, endHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(200);
        anim.start();
    }
}
