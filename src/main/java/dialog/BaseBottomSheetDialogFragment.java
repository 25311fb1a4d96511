package dialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The base of the app's bottom sheets; subclasses build their content in setupDialog.
 */
public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
}
