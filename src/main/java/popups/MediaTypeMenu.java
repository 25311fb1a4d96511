package popups;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.altarel.photo.filter.editor.R;

/**
 * Popup that picks the media type, photo or video: the choice is passed on as a click on the
 * matching tab of the screen.
 */
public class MediaTypeMenu {

    public void show(final View anchor, final View.OnClickListener listener) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, R.id.tv_photo, 0, "Photo");
        menu.getMenu().add(0, R.id.tv_video, 1, "Video");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                View tab = anchor.getRootView().findViewById(item.getItemId());
                if (tab != null) {
                    listener.onClick(tab);
                }
                return true;
            }
        });
        menu.show();
    }
}
