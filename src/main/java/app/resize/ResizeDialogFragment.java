/*
 * Lets the user type a custom width and height, previews the resulting shape and reduced ratio as
 * they type, and reports the chosen size to a listener. The ResizeItem passed under "param1" seeds
 * both fields. updatePreview overwrites it in place each time both fields parse to positive
 * integers, so it holds the last valid size typed. submitInput reads the size back from that item,
 * rejects ratios outside 1:5 to 5:1, and only then calls the listener and dismisses. Without a
 * listener, a submit with both fields filled just closes the dialog.
 */
package app.resize;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.template.models.ResizeCategory;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import app.databinding.CustomResizeDialogBinding;

public class ResizeDialogFragment extends DialogFragment {

	/**
	 * Receives the accepted size once, just before the dialog dismisses.
	 */
	public interface ResizeListener {
		void onSizeChanged(int newWidth, int newHeight);
	}

	public void setListener(ResizeListener listener) {
		this.listener = listener;
	}

	/**
	 * When this is null, submitting only closes the dialog and reports no size.
	 */
	private ResizeListener listener;
	private CustomResizeDialogBinding binding;
	/**
	 * This is the caller's object read from the arguments; updatePreview overwrites its width,
	 * height and title as the user types.
	 */
	private ResizeCategory.ResizeItem item;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);

	}

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Adjust-nothing keeps the window from resizing or panning when the keyboard opens, so the
		// full-screen layout stays fixed.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(binding == null) {
			binding = CustomResizeDialogBinding.inflate(inflater);

			item = (ResizeCategory.ResizeItem) getArguments().getSerializable("param1");
			binding.widthEditText.setText(item.getWidth() + "");
			binding.heightEditText.setText(item.getHeight() + "");
			// The text watchers are added further down, so setting the initial texts did not
			// trigger them; this call draws the first preview and title.
			updatePreview();

			// Each focus listener marks its own field and title as selected and semibold and the
			// other pair as regular, so only one pair looks active.
			binding.widthEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean b) {
					binding.widthEditText.setSelected(true);
					binding.heightEditText.setSelected(false);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, binding.widthEditText);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, binding.widthTitle);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.heightEditText);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.heightTitle);
					binding.widthTitle.setSelected(true);
					binding.heightTitle.setSelected(false);
				}
			});
			binding.heightEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean b) {
					binding.widthEditText.setSelected(false);
					binding.heightEditText.setSelected(true);
					binding.widthTitle.setSelected(false);
					binding.heightTitle.setSelected(true);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, binding.heightEditText);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, binding.heightTitle);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.widthTitle);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.widthEditText);
				}
			});
			binding.heightEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence s, int i, int i1, int i2) {
					// A lone 0 typed into height is replaced with 1; that setText fires this
					// watcher again, which then runs updatePreview with height 1.
					if(s.toString().trim().length() > 0 ) {
						if(s.toString().trim().equalsIgnoreCase("0"))
							binding.heightEditText.setText("1");
						else
							updatePreview();
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});
			binding.widthEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence s, int i, int i1, int i2) {
					// A width of 0 is not rewritten here; updatePreview ignores it because it
					// needs both values above zero.
					if(s.toString().trim().length()>0) {
						updatePreview();
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});
			// The keyboard's Done action on either field submits just like the done button;
			// returning true consumes the action.
			binding.widthEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						submitInput();
						return true;
					}
					return false;
				}
			});
			binding.heightEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						submitInput();
						return true;
					}
					return false;
				}
			});

			binding.doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitInput();
				}
			});

			binding.directionalIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Swapping needs both fields non-empty. Each setText fires the watchers, and
					// the last updatePreview runs on the swapped pair, so 1080 x 1920 becomes 1920
					// x 1080 with the title 16:9.
					if(!TextUtils.isEmpty(binding.widthEditText.getText().toString().trim()) && !TextUtils.isEmpty(binding.heightEditText.getText().toString().trim())) {
						int width = Integer.parseInt(binding.widthEditText.getText().toString());
						int height = Integer.parseInt(binding.heightEditText.getText().toString());
						binding.widthEditText.setText("" + height);
						binding.heightEditText.setText("" + width);
						updatePreview();
					} else {
						Toast.makeText(getActivity(), getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
					}
				}
			});

			Utils.toggleSoftKeyboard(getContext());

			binding.cancelIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.hideKeyboard(getContext(), binding.cancelIcon);
					dismiss();
				}
			});

			// The 200 ms delay runs this after the keyboard toggle and first layout, to put the
			// cursor at the end of the width text and style width as the active field.
			binding.widthEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					binding.widthEditText.setSelection(binding.widthEditText.getText().length());
					binding.widthEditText.setSelected(true);
					binding.heightEditText.setSelected(false);
					binding.heightTitle.setSelected(false);
					binding.widthTitle.setSelected(true);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, binding.widthTitle);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, binding.widthEditText);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.heightTitle);
					FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.heightEditText);
				}
			}, 200);
		}
		// This is posted on every onCreateView, including when the binding is reused, so the root
		// takes focus once it is attached.
		binding.getRoot().post(new Runnable() {
			@Override
			public void run() {
				binding.getRoot().requestFocus();
			}
		});
		return binding.getRoot();
	}


	private void submitInput() {
		// Emptiness is checked on the text, but the ratio tests use the item's width and height,
		// which hold the last positive pair updatePreview parsed and not necessarily the current
		// text.
		if(!TextUtils.isEmpty(binding.widthEditText.getText().toString().trim()) && !TextUtils.isEmpty(binding.heightEditText.getText().toString().trim())){
			if(listener != null) {
				// the aspect ratio has to stay between 1:5 and 5:1
				if( (double)item.getWidth()/(double)item.getHeight() < 0.20000000298023224f) {
					((TemplateActivity) getActivity()).showErrorMessage(getString(R.string.aspect_must_be_greater));
					// Setting 1 and 5 fires the watchers, so the item becomes 1 x 5 and the user
					// has to submit again.
					binding.widthEditText.setText("1");
					binding.heightEditText.setText("5");
				} else if((double)item.getWidth()/item.getHeight() > 5.0) {
					((TemplateActivity) getActivity()).showErrorMessage(getString(R.string.aspect_should_not_be_greater));
					// Setting 5 and 1 works the same way; for example, 3000 x 500 gives 6.0, which
					// is above 5.0, so it ends up here.
					binding.widthEditText.setText("5");
					binding.heightEditText.setText("1");
				} else {
					Utils.hideKeyboard(getActivity(), binding.widthEditText);
					Utils.hideKeyboard(getActivity(), binding.heightEditText);
					listener.onSizeChanged(item.getWidth(), item.getHeight());
					dismiss();
				}
			} else {
				dismiss();
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
		}
	}

	/* greatest common divisor of a and b */
	private int gcd(int a, int b) {
		// Tries every i from 1 up to the larger of a and b and keeps the last i that divides both,
		// so the result is their greatest common divisor. For 4 and 6 it ends at 2. It starts at
		// 1, so for positive inputs the result is never zero.
		int ret = 1;
		for (int i = 1; i <= a || i <= b; ++i) {
			if (a%i == 0 && b%i == 0)
				ret = i;
		}
		return ret;
	}

	public void updatePreview() {
		// This is the preview box size in pixels; the longer side of the shape gets this full
		// length.
		int size = (int) getActivity().getResources().getDimension(R.dimen.dimen_76dp);
		try {
			// parseInt throws on an empty, non-numeric or out-of-range field, and the catch below
			// then leaves the preview and the item unchanged.
			int width = Integer.parseInt(binding.widthEditText.getText().toString());
			int height = Integer.parseInt(binding.heightEditText.getText().toString());
			if(height > 0 && width > 0) {
				item.setHeight(height);
				item.setWidth(width);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.formatView.getLayoutParams();
				// The longer side takes the full box size and the other side is scaled; for 1080 x
				// 1920, height gets the full size and width gets 1080/1920 of it, a 0.5625 share.
				if (width > height) {
					params.width = size;
					params.height = (int) ((float) (size * height) / width);
				} else {
					params.height = size;
					params.width = (int) ((float) (size * width) / height);
				}
				binding.formatView.setLayoutParams(params);
				binding.formatView.invalidate();

				// Dividing both sides by their gcd gives the reduced title; gcd(1080, 1920) is
				// 120, which gives 9:16.
				int div = gcd(width, height);
				int widthAspect = width/div;
				int heightAspect = height/div;

				item.setTitle(widthAspect +":"+heightAspect);

				binding.inputFormat.setText(item.getTitle());
			}
		} catch (NumberFormatException e) {
			// incomplete input, the preview stays as it is
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = this.getDialog();
		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
			// The window fills the screen, and its background comes from a color resource in place
			// of the default dialog background.
			dialog.getWindow().setBackgroundDrawableResource(R.color.black_alfa_40);
		}

	}
}
