/*
 * Shows a four-column grid of fill colours taken from a string array, with an "Add" cell first
 * that opens a colour picker dialog. A swatch tap and a dialog choice both end in finishWithColor,
 * which returns a solid-colour image file path to the host activity as its result. If that
 * colour's file is not yet in storage, it fills a bitmap with the colour and submits a
 * ColorSaveTask. That task saves the bitmap and posts ColorApplyRunnable to the main thread, which
 * calls finishWithColor again and now finds the file. The root view, list and adapter are built
 * once and reused on later onCreateView calls.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ProgressCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.AlbumItemBinding;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.view.ColorPickerDialog;
import com.altarel.photo.filter.editor.view.stickers.RoundedCornerSquareImageView;

import java.io.File;
import java.util.ArrayList;

public class ColorPickerFragment extends ToolFragment implements ViewHolderAdapter {

    private ArrayList<String> colors;
    private AlbumItemBinding binding;
    private CountedAdapter adapter;

    /**
     * Color.parseColor turns the swatch string stored in the cell's tag into an int colour.
     */
    private void applyHexColor(String hex) {
        final int color = Color.parseColor(hex);
        finishWithColor(color);
    }

    private void showColorPicker() {
        // The decor view is made transparent so the window adds no background of its own behind
        // the dialog's layout.
        final ColorPickerDialog cp = new ColorPickerDialog(activity);
        cp.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // The picker opens on white, and any colour it reports goes straight to finishWithColor.
        cp.setColor(Color.WHITE);
        cp.setColorListener(new ProgressCallback() {
            @Override
            public void onColorChanged(int col) {
                finishWithColor(col);
            }
        });
        cp.show();
    }


    /**
     * Runs twice for a new colour: first from a tap, then from ColorApplyRunnable once the file
     * exists. Between the two passes only the cached file connects them.
     */
    final void finishWithColor(final int color) {
        // The file is keyed by the colour's signed decimal string, so opaque red 0xFFFF0000
        // becomes "-65536"; ColorSaveTask writes under the same type and key.
        File file = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.colors, color + "");
        if (file.exists()) {
            Intent intent = new Intent();
            intent.putExtra("param", file.getAbsolutePath());
            intent.putExtra("param1", "image/jpeg");
            // The extras are added only when the fragment has arguments. param4 echoes the boolean
            // argument "param1".
            if (getArguments() != null) {
                intent.putExtra("param4", getArguments().getBoolean("param1"));
                // Masking drops alpha: 0xFF336699 & 0xFFFFFF is 0x336699, formatted as "#336699".
                intent.putExtra("param2", String.format("#%06X", (0xFFFFFF & color)));
            }
            // The result is set and the activity finished only while it is active; otherwise the
            // method returns without delivering anything.
            if (activity.isActivityActive()) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.dismissLoadingDialog();
                activity.finish();
            }
            return;
        }
        // On a cache miss the loading dialog stays up until the second pass dismisses it.
        activity.showDefaultLoadingDialog(true);
        Bitmap b = Bitmap.createBitmap(PhotoApplication.getInstance2().getMaxResolutionHeight(), PhotoApplication.getInstance2().getMaxResolutionWidth(), Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the colour; ARGB_8888 keeps the alpha channel.
        b.eraseColor(color);
        // Each call creates its own single-thread executor, so this returns at once and the save
        // runs in the background.
        ExecutorFactory.newSingleThreadExecutor().submit(new ColorSaveTask(this, color, b));
    }

    @Override
    public void bindViewHolder(int i, RecyclerView.ViewHolder holder) {
        ColorViewHolder vh = (ColorViewHolder) holder;
        // Position 0 holds "Add", and the case-insensitive test matches it as "add"; it gets the
        // add icon tinted grey instead of a swatch.
        if(colors.get(i).equalsIgnoreCase("add")){
            vh.swatch.setImageResource(R.drawable.ic_add_fillcolor);
            vh.swatch.setColorFilter(Color.parseColor("#A09FAF"));
        }else {
            vh.swatch.setImageResource(R.drawable.rounded_lightx_blue_drawable_8dp);
            vh.swatch.setColorFilter(Color.parseColor(colors.get(i)));
        }
        // The click listener reads this tag at tap time, so a recycled holder always acts on the
        // item it currently shows.
        vh.itemView.setTag(colors.get(i));
    }

    @Override
    public int getItemViewType(int i) {
        // There is only one cell layout, so every position reports type 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent; the RecyclerView attaches it later.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fill_color_item_layiut, null, false);
        return new ColorViewHolder(v);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView outlives the view lifecycle, so the grid and colour list are built only on the
        // first call.
        if (rootView == null) {
            binding = AlbumItemBinding.inflate(inflater);
            rootView = binding.getRoot();
            binding.photosList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            adapter = new CountedAdapter();

            String _colors[] = getResources().getStringArray(R.array.fill_color_options);

            colors = new ArrayList<String>();
            // Inserting "Add" first shifts the resource colours to positions 1..n.
            colors.add("Add");
            for (String s : _colors) {
                colors.add(s);
            }

            // The item count is fixed here; the adapter calls back into this fragment to create
            // and bind cells.
            adapter.setData(colors.size(), this);
            binding.photosList.setAdapter(adapter);
            rootView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_menu_back_padding_half));
        } else {
            // A view can have only one parent, so the reused root is detached from its old
            // container before it is returned to the new one.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;

    }



    /**
     * Holds the swatch image and routes a tap either to the picker dialog or to a direct colour
     * apply.
     */
    private class ColorViewHolder extends RecyclerView.ViewHolder {

        RoundedCornerSquareImageView swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            swatch = (RoundedCornerSquareImageView) itemView.findViewById(R.id.square_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String hex = (String) v.getTag();
                    if(hex.equalsIgnoreCase("add")){
                        showColorPicker();
                    }else {
                        applyHexColor(hex);
                    }
                }
            });
        }
    }
}
