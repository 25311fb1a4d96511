/*
 * Shows a full-screen popup offering a pro template, with a thumbnail loaded from a URL and shaped
 * to a given aspect ratio, plus an upgrade button and a cancel button. Whoever creates it must
 * supply arguments holding the aspect ratio under "param" and the image URL under "param1". An
 * upgrade click asks the hosting activity to open a purchase flow and then closes the dialog.
 */
package app.resize;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;

import app.databinding.TemplatePopupDialogBinding;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;

public class ProDialogFragment extends DialogFragment implements View.OnClickListener {
	private TemplatePopupDialogBinding binding;
	private String imageUrl;
	private float aspectRatio = 1;

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested here, before the dialog's content view is set, or
		// Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The binding is kept in a field, so a later onCreateView on the same fragment reuses the
		// inflated views and skips reading the arguments, wiring the listeners and loading the
		// image.
		if(binding == null) {
			binding = TemplatePopupDialogBinding.inflate(inflater);
			aspectRatio = getArguments().getFloat("param");
			imageUrl = getArguments().getString("param1");
			binding.proTemplate.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_pro_template, 0, 0, 0);
			binding.upgradeToPro.setOnClickListener(this);
			binding.cancelPro.setOnClickListener(this);
			binding.templateThumb.setAspectRatio(aspectRatio);
			// The image is cropped with rounded corners sized from a dimension resource, and it
			// cross-fades in over the placeholder drawable.
			Glide.with(getContext())
					.load(imageUrl)
					.apply(new RequestOptions()
							.transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
					.transition(DrawableTransitionOptions.withCrossFade())
					.placeholder(R.drawable.rounded_drawable_8dp)
					.into(binding.templateThumb);
		}
		return binding.getRoot();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if(viewId == R.id.cancelPro) {
			this.dismiss();
		} else if(viewId == R.id.upgradeToPro) {
			// Only these two host types are handled; under any other activity the click only
			// dismisses the dialog.
			if(getActivity() instanceof TemplateActivity) {
				((TemplateActivity) getActivity()).openPurchase(Constants.PurchaseIntentType.NONPRO_TEMP);
			} else if(getActivity() instanceof EditorBaseActivity) {
				((EditorBaseActivity) getActivity()).startPurchaseIntent(Constants.PurchaseIntentType.NONPRO_TEMP);
			}
			this.dismiss();
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = this.getDialog();
		if (dialog != null) {
			// Both dimensions match the parent, so the colored background covers the whole screen
			// behind the popup.
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(getContext().getResources().getColor(R.color.pro_template_background)));
		}

	}
}
