/*
 * Shows the tutorial feed in a plain vertical RecyclerView whose CountedAdapter only knows a row
 * count and calls back into this fragment to create and bind rows. Creating the view sends the
 * feed request with this fragment as both listeners. A successful reply replaces the shared
 * tutorials list and resets the adapter's count, so rows are bound from that list by position. Row
 * creation and binding are delegated to a TutorialAdapter made in onCreateView, which must
 * therefore run before any binding.
 */
package tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.store.ui.TutorialAdapter;

import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Tutorials;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * List of the video tutorials from the feed server; a row opens its video.
 */
public class VideoTutorialFragment extends ToolFragment implements ViewHolderAdapter<RecyclerView.ViewHolder>,
        Response.Listener<Object>, Response.ErrorListener {

    private TutorialAdapter tutorialAdapter;
    private CountedAdapter adapter;
    /**
     * Starts empty, so the first count handed to the adapter is zero until the feed answers.
     */
    private ArrayList<?> tutorials = new ArrayList<>();

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        tutorialAdapter = new TutorialAdapter(getActivity(), this);
        adapter = new CountedAdapter();
        // A view recreated after a reply starts with the rows already loaded, and the request
        // below is still sent again.
        adapter.setData(tutorials.size(), this);
        list.setAdapter(adapter);
        FeedRequestParams request = new FeedRequestParams(ServerConfig.baseUrl() + "/feeds-1.0/home/tutorials", Tutorials.class, this, this);
        FeedImageLoader.getInstance().requestFeed(request);
        return list;
    }

    @Override
    public void onResponse(Object response) {
        // A reply of another type or with a null list is ignored and the current rows stay.
        if (response instanceof Tutorials && ((Tutorials) response).getArrayList() != null) {
            // The list is replaced before the count is reset, so rows bound after the reset read
            // the new items.
            tutorials = ((Tutorials) response).getArrayList();
            if (adapter != null) {
                adapter.resetCount(tutorials.size());
            }
        }
    }

    /**
     * Errors leave the list as it was, which is empty on a first load.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return tutorialAdapter.createViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // Position indexes tutorials directly, so the adapter's count has to equal
        // tutorials.size().
        tutorialAdapter.bindViewHolder(holder, tutorials.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share a single view type.
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null only when the view was never created.
        if (tutorialAdapter != null) {
            tutorialAdapter.releaseAds();
        }
    }
}
