/*
 * Inflates small slider layouts, wires each slider's listener and starting values, and sets up a
 * shared title label. Every builder looks up a TextView with id sliderTitle, applies the regular
 * custom font to it, and hides it with GONE when the title is null or empty. Each layout used must
 * therefore contain that id. Views are inflated without a parent and returned unattached for the
 * caller to place.
 */
package com.altarel.photo.filter.editor.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;
import com.altarel.photo.filter.editor.colorpicker.ColorGradientSlider;
import com.altarel.photo.filter.editor.colorpicker.HueColorSlider;
import com.altarel.photo.filter.editor.colorpicker.ProgressSlider;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;

public class SliderFactory {
	/**
	 * Wires a framework SeekBar listener to the BaseSeekBar and uses value as its initial
	 * progress.
	 */
	public static View createSliderLayout(Context c, SeekBar.OnSeekBarChangeListener l, String title, int value) {
		View v = LayoutInflater.from(c).inflate(R.layout.view_slider_normal, null);
		ConstraintLayout sliderLayout = v.findViewById(R.id.sliderLayout);
		// Clears the padding of the inner ConstraintLayout, which the NORMAL case of
		// createSliderByType leaves as inflated from the same layout.
		sliderLayout.setPadding(0, 0, 0, 0);

		BaseSeekBar slider = v.findViewById(R.id.normalSlider);
		slider.setOnSeekBarChangeListener(l);
		slider.setProgress(value);

		TextView tvTitle = (TextView) v.findViewById(R.id.sliderTitle);
		FontUtils.applyFont(c, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvTitle);

		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Same steps as createSliderLayout, but on view_seekbar_normal with a framework SeekBar and no
	 * padding change.
	 */
	public static View createSeekBarLayout(Context c, SeekBar.OnSeekBarChangeListener l, String title, int value) {
		View v = LayoutInflater.from(c).inflate(R.layout.view_seekbar_normal, null);

		SeekBar slider = v.findViewById(R.id.normalSlider);
		slider.setOnSeekBarChangeListener(l);
		slider.setProgress(value);

		TextView tvTitle = (TextView) v.findViewById(R.id.sliderTitle);
		FontUtils.applyFont(c, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvTitle);
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Shorthand that passes startValue 0, so a NORMAL slider starts at progress 0 and a HUE slider
	 * at hue 0.
	 */
	public static View createSlider(Context c, Enums.SliderType sliderType, int value, SliderCallback callback, String title) {
		return createSliderByType(c, sliderType, value, callback, title, 0);
	}

	/**
	 * In each case value goes to setPosition, and startValue goes to setProgress, or to setHue for
	 * HUE. Updates arrive through the SliderCallback rather than a SeekBar listener.
	 */
	public static View createSliderByType(Context c, Enums.SliderType sliderType, int value, SliderCallback callback,
			String title, int startValue) {
		View v = null;
		// A null sliderType makes this switch throw NullPointerException. A type with no case here
		// leaves v null, so the title block is skipped and null is returned.
		switch (sliderType) {
			case HUE: {
				v = LayoutInflater.from(c).inflate(R.layout.view_slider_colorpicker, null);

				HueColorSlider hueColorPicker = (HueColorSlider) v.findViewById(R.id.hueColorPicker);
				hueColorPicker.setOnProgressUpdateListener(callback);
				hueColorPicker.setPosition(value);
				hueColorPicker.setHue(startValue);
			}
			break;
			case NORMAL: {
				v = LayoutInflater.from(c).inflate(R.layout.view_slider_normal, null);

				BaseSeekBar normalSlider = (BaseSeekBar) v.findViewById(R.id.normalSlider);
				normalSlider.setOnProgressUpdateListener(callback);
				normalSlider.setPosition(value);
				normalSlider.setProgress(startValue);
			}
			break;
			case NORMAL_TOUCHUP: {
				v = LayoutInflater.from(c).inflate(R.layout.view_slider_normal, null, false);
				BaseSeekBar normalTouchUpSlider = (BaseSeekBar) v.findViewById(R.id.normalSlider);
				// Turns off setProgressRunTime before the listener and values are set, which is
				// the only difference from NORMAL. With a null root, passing attachToRoot false
				// inflates exactly as the two-argument call does.
				normalTouchUpSlider.setProgressRunTime(false);
				normalTouchUpSlider.setOnProgressUpdateListener(callback);
				normalTouchUpSlider.setPosition(value);
				normalTouchUpSlider.setProgress(startValue);
			}
			break;
			case TWOWAY: {
				v = LayoutInflater.from(c).inflate(R.layout.view_slider_twoway, null);

				ProgressSlider slider = (TwoWaySlider) v.findViewById(R.id.twoWaySlider);
				slider.setOnProgressUpdateListener(callback);
				// Here progress is set before position, the reverse of the order used in the other
				// cases.
				slider.setProgress(startValue);
				slider.setPosition(value);
			}
			break;
		}

		if (v != null) {
			TextView tvTitle = (TextView) v.findViewById(R.id.sliderTitle);
			FontUtils.applyFont(c, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvTitle);

			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
		}

		return v;
	}

	/**
	 * value sets the position, start and end are the gradient's two colors, and startValue is the
	 * progress. The colors are applied before the progress is set.
	 */
	public static View createTwoColorSlider(Context c, int value, SliderCallback callback, String title, int start, int end,
			int startValue) {
		View v = LayoutInflater.from(c).inflate(R.layout.view_slider_twocolor, null);

		ColorGradientSlider slider = (ColorGradientSlider) v.findViewById(R.id.twoColorSlider);
		slider.setOnProgressUpdateListener(callback);
		slider.setPosition(value);
		slider.setPadding(0, 0, 0, 0);
		slider.setColors(start, end);
		slider.setProgress(startValue);

		TextView tvTitle = (TextView) v.findViewById(R.id.sliderTitle);
		FontUtils.applyFont(c, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvTitle);
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		return v;
	}
}
