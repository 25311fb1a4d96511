/*
 * Builds ViewPager pages for an in-app notification carousel. The constructor takes the secondary
 * notification held by the hosting InAppPopupActivity when it has notifications, otherwise the
 * primary one, and turns the items of its first notification into CarouselItem entries. Each page
 * is an inflated image-and-video layout sized to a 2:3 width-to-height box that fits the screen
 * width and the maxHeight given at construction, with its image loaded through Glide. The created
 * view is stored on its CarouselItem so getViewAt can return it later.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.InAppPopupActivity;
import com.altarel.photo.filter.editor.models.InAppNotificationData;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;

public class InAppCarouselAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CarouselItem> items;
    private int maxHeight;

    public CarouselItem getItem(int position) {
        return items.get(position);
    }

    public ArrayList<CarouselItem> getItems() {
        return items;
    }

    /**
     * Gives the view that instantiateItem stored for this page, or null if that page has not been
     * built.
     */
    public View getViewAt(int position) {
        return items.get(position).view;
    }

    /**
     * The context must be an InAppPopupActivity. Every notification lookup below casts to it, and
     * any other Context type throws ClassCastException.
     */
    public InAppCarouselAdapter(Context ctx, int maxHeight) {
        context = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        items = new ArrayList<>();
        this.maxHeight = maxHeight;

        InAppNotificationData activeNotification = null;
        // The secondary notification wins whenever it has notifications; the primary one is used
        // only as a fallback.
        if (((InAppPopupActivity) context).getSecondaryNotification() != null && ((InAppPopupActivity) context).getSecondaryNotification().hasNotifications()) {
            InAppNotificationData.InAppNotification inAppNotification = ((InAppPopupActivity) context).getSecondaryNotification().getNotificationBody().getItems().get(0);
            inAppNotification.getViewType();
            activeNotification = ((InAppPopupActivity) context).getSecondaryNotification();

        } else if (((InAppPopupActivity) context).getPrimaryNotification() != null && ((InAppPopupActivity) context).getPrimaryNotification().hasNotifications()) {

            InAppNotificationData.InAppNotification primaryNotification = ((InAppPopupActivity) context).getPrimaryNotification().getNotificationBody().getItems().get(0);
            primaryNotification.getViewType();
            activeNotification = ((InAppPopupActivity) context).getPrimaryNotification();

        }

        // Only the first notification's items become pages, and an empty items list leaves the
        // carousel with zero pages.
        if (activeNotification != null && activeNotification.hasNotifications()) {
            InAppNotificationData.InAppNotification inAppNotification = activeNotification.getNotificationBody().getItems().get(0);
            if (inAppNotification.items.size() > 0) {
                for (InAppNotificationData.NotificationItem item : inAppNotification.items) {
                    items.add(new CarouselItem(item));
                }
            }
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Returning POSITION_NONE makes the ViewPager drop and re-create every page on
     * notifyDataSetChanged instead of keeping existing ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.inapp_carousel_view_item, container, false);

        // setForegroundGravity is called only on API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForegroundGravity(Gravity.CENTER);
        }
        CarouselItem currentItem = items.get(position);
        AppCompatImageView imgNotificationImage = (AppCompatImageView) view.findViewById(R.id.imgMain);
        ScalableVideoView bgVideoView = (ScalableVideoView) view.findViewById(R.id.bgVideoView);
        bgVideoView.setVisibility(View.GONE);
        // Any exception while sizing or loading is printed and swallowed, and the page is still
        // added to the container.
        try {
            // A video item shows its poster, thumbnailUrl, in the image view. The video view was
            // hidden just above and stays hidden in both branches.
            if (currentItem.imageUrl != null && currentItem.type.equals("video")) {

                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
                // Width is the screen width less 16dp on each side, and height is 1.5 times that
                // width. If the height exceeds maxHeight, it is clamped and the width is derived
                // again from it. Example: a 1080px screen with 48px margins gives 984 by 1476;
                // with maxHeight 1200 this becomes 800 by 1200.
                int itemWidth = Utils.getScreenWidth(this.context) - (maxWidth * 2);
                int itemHeight = (int) (itemWidth * 1.5f);
                int maxAllowedHeight = maxHeight;
                if (itemHeight > maxAllowedHeight) {
                    itemHeight = maxAllowedHeight;
                    itemWidth = (int) (itemHeight / 1.5f);
                }


                // Both views are given the computed width and height.
                final ViewGroup.LayoutParams layoutParams = bgVideoView.getLayoutParams(); // get the layout parameter
                layoutParams.height = itemHeight; // change the height
                layoutParams.width = itemWidth; // change the width


                final ViewGroup.LayoutParams layoutParams1 = imgNotificationImage.getLayoutParams(); // get the layout parameter
                layoutParams1.height = itemHeight; // change the height
                layoutParams1.width = itemWidth; // change the width

                imgNotificationImage.setLayoutParams(layoutParams);

                Utils.getScreenHeight(this.context);
                Utils.dpToPixelsApp(40);

                bgVideoView.setLayoutParams(layoutParams);
                imgNotificationImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                com.bumptech.glide.Glide.with(this.context).load(items.get(position).thumbnailUrl)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(imgNotificationImage);

            } else {

                // Same sizing as the video branch.
                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
                int itemWidth = Utils.getScreenWidth(this.context) - (maxWidth * 2);
                int itemHeight = (int) (itemWidth * 1.5f);
                int maxAllowedHeight = maxHeight;
                if (itemHeight > maxAllowedHeight) {
                    itemHeight = maxAllowedHeight;
                    itemWidth = (int) (itemHeight / 1.5f);
                }

                final ViewGroup.LayoutParams layoutParams = bgVideoView.getLayoutParams(); // get the layout parameter
                layoutParams.height = itemHeight; // change the height
                layoutParams.width = itemWidth; // change the width

                imgNotificationImage.setLayoutParams(layoutParams);


                final ViewGroup.LayoutParams layoutParams1 = imgNotificationImage.getLayoutParams(); // get the layout parameter
                layoutParams1.height = itemHeight; // change the height
                layoutParams1.width = itemWidth; // change the width

                imgNotificationImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgNotificationImage.setLayoutParams(layoutParams);

                // Non-video items load imageUrl, and the image view is then made visible.
                com.bumptech.glide.Glide.with(this.context).load(items.get(position).imageUrl)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(imgNotificationImage);

                imgNotificationImage.setVisibility(View.VISIBLE);
                bgVideoView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The view is added to the container and returned as the page key, which isViewFromObject
        // compares by identity.
        container.addView(view);
        items.get(position).view = view;

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Holds one notification item's values plus the page view built for it.
     */
    public static class CarouselItem {
        public String link;
        public String linkUrl;
        String previewUrl;
        String imageUrl;
        String thumbnailUrl;
        String altUrl;
        public String type;
        String subtitle;
        public String buttonText;
        View view;


        /**
         * Values are copied from the notification item under different names: imageUrl from
         * contentUrl, thumbnailUrl from poster, altUrl from title, previewUrl from text, linkUrl
         * from queryParam, buttonText from deeplinkUrl, link from deeplinkMessage, and type from
         * contentType.
         */
        public CarouselItem(InAppNotificationData.NotificationItem item) {
            this.imageUrl = item.contentUrl;
            this.thumbnailUrl = item.poster;
            this.altUrl = item.title;
            this.previewUrl = item.text;
            this.linkUrl = item.queryParam;
            this.buttonText = item.deeplinkUrl;
            this.link = item.deeplinkMessage;
            this.type = item.contentType;
        }

        public String getLink() {
            return link;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getAltUrl() {
            return altUrl;
        }
        public String getSubtitle() {
            return subtitle;
        }
    }
}
