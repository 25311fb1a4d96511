/*
 * Renders one filter preview off the main thread: it applies the given type to a fresh
 * BasicFilter, draws it over the panel's source bitmap, then posts back through the panel's
 * handler to display and cache the result.
 */
package ralnonix;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.filter.gpu.BasicFilter;
import app.gpu.effect.FilterRenderer;

import com.altarel.photo.filter.editor.util.FilterCreater;

class ThumbnailLoader implements Runnable
{
    final FilterPanel panel;
    final ImageView view;
    final FilterCreater.OptionType type;

    ThumbnailLoader(FilterPanel panel, FilterCreater.OptionType type, ImageView view)
    {
        this.panel = panel;
        this.type = type;
        this.view = view;
    }

    @Override
    public void run()
    {
        final BasicFilter filter = new BasicFilter();
        filter.setFilterType(type);
        final Bitmap bitmap = FilterRenderer.getInstance().renderBitmap(filter, panel.sourceBitmap);

        // Show and cache the rendered thumbnail on the main thread
        panel.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                panel.showThumbnail(view, bitmap);
                // Cached after display, so later binds of this type skip rendering.
                panel.thumbnails.put(type, bitmap);
            }
        });
    }
}
