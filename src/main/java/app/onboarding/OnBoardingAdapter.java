/*
 * Supplies the pages of an onboarding ViewPager from a fixed list of four slides, each pairing an
 * image, a caption string and a raw video. Each page is inflated when the pager asks for it. It is
 * sized to a 2:3 box that fits both the screen width and the height limit passed in. Its view is
 * stored on its slide so the hosting screen can later find the video view of the selected page.
 */
package app.onboarding;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class OnBoardingAdapter extends PagerAdapter {

    /**
     * Largest page height in pixels allowed for the image and video box, set once by the
     * constructor from the space the host measured.
     */
    private int maxHeight;

    public static class Slide {
        /**
         * A value of -1 means the slide has no video, and instantiateItem then only sets the
         * image.
         */
        int videoRes = -1;
        int imageRes;
        int textRes;
        /**
         * Page view from the latest instantiateItem call for this slide, or null until the pager
         * has created that page; read back through getSlideView.
         */
        View view;
        /**
         * The constructor does not set this, so it stays null unless assigned from outside; the
         * hosting screen builds a tutorial link from it.
         */
        String videoUrl;

        public Slide(int imageRes, int textRes, int resDrawableVideoPreview, int videoRes) {
            this.imageRes = imageRes;
            this.textRes = textRes;
            this.videoRes = videoRes;
        }
    }

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Slide> slides;

    public ArrayList<Slide> getSlides() {
        return slides;
    }

    public OnBoardingAdapter(Context context, int maxHeight) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The order of these adds is the page order, so position 0 is the first page shown.
        slides = new ArrayList<>();
        this.maxHeight = maxHeight;

        slides.add(new Slide(R.drawable.onboard_photo_editor_new, R.string.onboard_photo_editor_text, -1,
                R.raw.onboard_photo_editor_new));
        slides.add(new Slide(R.drawable.onboard_lantania_new, R.string.onboard_lantania_text, -1,
                R.raw.onboard_lantania_new));
        slides.add(new Slide(R.drawable.onboard_portrait_new, R.string.onboard_portrait_text, -1,
                R.raw.onboard_portrait_tools));
        slides.add(new Slide(R.drawable.onboard_templates_new, R.string.onboard_template_text, -1,
                R.raw.onboard_templates_new));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the page view itself as the key object.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return slides != null ? slides.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are destroyed and rebuilt.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public View getSlideView(int position) {
        return slides.get(position).view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.carousel_view_item, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForegroundGravity(Gravity.CENTER);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.imgMain);
        ScalableVideoView videoView = (ScalableVideoView) view.findViewById(R.id.bgVideoView);
        final Slide slide = slides.get(position);
        try {
            if (slide.videoRes != -1) {
                int paddingNormal = context.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
                // The box is the screen width less 16dp on each side, with a height of 1.5 times
                // that width. For example, a 1080 px screen with 48 px padding gives 984 x 1476.
                // With maxHeight 1200 the height is capped to 1200 and the width becomes 800,
                // which keeps the 2:3 ratio.
                int w = Utils.getScreenWidth(context) - paddingNormal * 2;
                int h = (int) (w * 1.5f);
                if (h > maxHeight) {
                    h = maxHeight;
                    w = (int) (h / 1.5f);
                }

                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.height = h;
                params.width = w;

                // The image view takes the same width and height as the video, so both layers
                // cover the same area.
                imageView.setLayoutParams(params);
                params = imageView.getLayoutParams();
                params.height = h;
                params.width = w;
                imageView.setLayoutParams(params);

                int screenHeight = Utils.getScreenHeight(context);
                int paddingVertical = Utils.dpToPixelsApp(40);

                // setRawData can throw IOException, which is caught below; the page is still added
                // with whatever was set before the failure.
                videoView.setRawData(slide.videoRes);
                videoView.setLayoutParams(params);
                imageView.setImageResource(slides.get(position).imageRes);
            } else {
                imageView.setImageResource(slides.get(position).imageRes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        container.addView(view);
        // Stored so the fragment can start this page's video when the page is selected.
        slides.get(position).view = view;
        return view;
    }

    public Slide getSlide(int position) {
        return slides.get(position);
    }
}
