/*
 * A full-screen DialogFragment that asks for one line of text, such as a folder or project name.
 * Callers set options through the setters before showing it, and onCreateView copies the stored
 * values into the data binding. A few setters also write straight to the binding once it exists.
 * The binding receives the fragment as dialogData. confirm reports which = 1 and onCancel reports
 * which = 0. Whether confirm closes the dialog depends on the kind text and on the field being
 * blank.
 */
package com.altarel.photo.filter.editor.view

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.databinding.ConfirmDialogFragmentBinding
import com.altarel.photo.filter.editor.R
import com.altarel.photo.filter.editor.util.Utils

/**
 * TextInputDialog
 * <p>
 * Dialog for entering a folder or project name
 */

class TextInputDialog : DialogFragment() {
    /**
     * Each listener receives the dialog as it is when called, plus which = 0 for cancel or 1 for
     * confirm.
     */
    private var negativeListener: DialogInterface.OnClickListener? = null
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeText: String? = null
    private var positiveText: String? = null
    private var title: String? = null
    private var heading: String? = null
    private var initialText: String? = null
    private var hint: String? = null
    /**
     * The kind text is shown as neutralText. Substrings within it choose the field hint and decide
     * whether a blank name blocks closing.
     */
    private var kind: String? = null
    /**
     * When both primaryOnly and secondaryOnly are set, primaryOnly wins because onCreateView
     * checks it first.
     */
    private var primaryOnly: Boolean = false
    private var secondaryOnly: Boolean = false
    /**
     * The binding is assigned only in onCreateView. confirm, onCancel, inputText and the delayed
     * focus throw if they run before that.
     */
    private lateinit var binding: ConfirmDialogFragmentBinding

    /**
     * multiLine is also bound to the layout as cancelable.
     */
    private var multiLine = false
    /**
     * The limit is applied only in onCreateView, so setting it after the view exists has no
     * effect.
     */
    private var maxLength = 25

    fun dismissDialog() {
        this.dismiss()
        // The soft input mode is hidden after dismissing, so the keyboard does not come back for
        // this window.
        this.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    fun setMultiLine(flag: Boolean) {
        multiLine = flag
    }

    /**
     * The value is kept for onCreateView and also pushed to the live binding when the view already
     * exists.
     */
    fun setInputText(text: String?) {
        initialText = text
        if (::binding.isInitialized) {
            binding.title = text
        }
    }

    fun setMaxLength(length: Int) {
        maxLength = length
    }

    fun setNegativeText(text: String?) {
        negativeText = text
        if (::binding.isInitialized) {
            binding.positiveButton.text = text
        }
    }

    fun setNegativeListener(listener: DialogInterface.OnClickListener?) {
        negativeListener = listener
    }

    fun setPositiveListener(listener: DialogInterface.OnClickListener?) {
        positiveListener = listener
    }

    fun setHint(text: String?) {
        hint = text
        if (::binding.isInitialized) {
            binding.positiveText = hint
        }
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setHeading(heading: String?) {
        this.heading = heading
    }

    /** The heading under the name that the template editor, folder and upload dialogs call. */
    fun setMessage(message: String?) = setHeading(message)

    fun setPositiveText(text: String?) {
        positiveText = text
        if (::binding.isInitialized) {
            binding.subtitleText.text = text
        }
    }

    fun setSecondaryOnly(flag: Boolean) {
        secondaryOnly = flag
    }

    /**
     * Handler() binds to the calling thread's looper, so call this from the main thread. After 200
     * ms it shows the keyboard and moves the cursor to the end.
     */
    fun focusInputDelayed() {
        val handler = Handler()
        handler.postDelayed({
            placeCursorAtEnd(this)
        }, 200)
    }

    fun setPrimaryOnly(flag: Boolean) {
        primaryOnly = flag
    }

    fun setKind(value: String?) {
        kind = value
        if (::binding.isInitialized) {
            binding.neutralText = value
        }
    }

    /**
     * Fires the positive listener with which = 1 before the blank-name check, so it runs even when
     * the dialog then stays open. With kind null, a name field left blank keeps the dialog open and
     * its field takes a name again.
     */
    fun confirm() {
        // The field loses focus before the keyboard is hidden, so it cannot reopen the keyboard.
        binding.inputField.isFocusable = false
        Utils.hideKeyboard(context, binding.inputField)
        positiveListener?.onClick(dialog, 1)
        // A blank field keeps the dialog open only when multiLine is set. A single-line dialog
        // dismisses even if the field holds only spaces.
        if (kind == null) {
            // a blank name keeps the dialog open with its field ready for a name again
            if (multiLine && TextUtils.isEmpty(binding.inputField.text?.trim())) binding.inputField.isFocusableInTouchMode = true
            else dismissDialog()
        }
        kind?.let {
            binding.neutralText = it
            // The folder and project substrings come from string resources here, while
            // onCreateView matches the literal "Folder".
            if (it.contains(context!!.resources.getString(R.string.string_folder))) {
                binding.hint = context!!.resources.getString(R.string.string_folder_name)
            } else {
                binding.hint = context!!.resources.getString(R.string.string_project_name)
            }
            // Folder and project names must not be blank, except for delete and exit dialogs
            if (it.contains(context!!.resources.getString(R.string.string_folder)) ||
                it.contains(context!!.resources.getString(R.string.string_project))
            ) {
                // A kind containing the folder string and the delete string closes the dialog even
                // when the field is blank.
                if (!it.contains(context!!.resources.getString(R.string.delete))
                    && !it.contains(context!!.resources.getString(R.string.string_exit))
                ) {
                    if (TextUtils.isEmpty(binding.inputField.text?.trim())
                    ) {
                        // The dialog stays open after the positive listener has already fired.
                        return
                    }
                }
            }
            binding.inputField.clearFocus()
            dismiss()
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    fun onCancel() {
        binding.inputField.isFocusable = false
        Utils.hideKeyboard(context, binding.inputField)
        // The listener runs before dismiss, so the dialog it receives is still showing.
        negativeListener?.onClick(dialog, 0)
        dismiss()
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        binding.inputField.clearFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style is paired with the MATCH_PARENT layout set in onStart.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ConfirmDialogFragmentBinding.inflate(inflater, container, false)
        binding.dialogData = this
        // An empty or null cancel text falls back to the cancel string resource.
        negativeText = if (TextUtils.isEmpty(negativeText)) getString(R.string.cancel)
        else negativeText

        kind?.let {
            binding.neutralText = it
            // This comparison is case-sensitive against a fixed English word.
            if (it.contains("Folder")) {
                binding.hint = "Folder name"
            } else {
                binding.hint = "Project name"
            }
        }

        initialText?.let {
            binding.title = it
        }
        title?.let {
            binding.message = it
        }
        heading?.let {
            binding.root.findViewById<TextView>(R.id.dialogHeading)!!.apply { text = it; visibility = View.VISIBLE }
        }
        // The filter caps both typed and pasted text; with the default, a 30-character paste keeps
        // 25 characters.
        binding.inputField.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        binding.inputField.setSelection(binding.inputField.length())
        hint?.let {
            binding.positiveText = it
        }
        negativeText?.let {
            binding.subtitle = it
        }
        positiveText?.let {
            binding.setNegativeText(it)
        }
        // When multiLine is false the layout receives cancelable = false.
        binding.cancelable = multiLine

        // Only one of three layouts is visible: the action area alone, the button container alone,
        // or the header with the positive button.
        if (primaryOnly) {
            binding.headerText.visibility = View.GONE
            binding.positiveButton.visibility = View.GONE
            binding.buttonContainer.visibility = View.GONE
            binding.actionsLayout.visibility = View.VISIBLE
        } else if (secondaryOnly) {
            binding.headerText.visibility = View.GONE
            binding.positiveButton.visibility = View.GONE
            binding.actionsLayout.visibility = View.GONE
            binding.buttonContainer.visibility = View.VISIBLE
        } else {
            binding.headerText.visibility = View.VISIBLE
            binding.positiveButton.visibility = View.VISIBLE
            binding.actionsLayout.visibility = View.GONE
            binding.buttonContainer.visibility = View.GONE
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so the full-screen size is set after super.onStart.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT
        )
    }

    val inputText: String
        get() = binding.inputField.text.toString()

    private fun placeCursorAtEnd(dialog: TextInputDialog) {
        val binding: ConfirmDialogFragmentBinding = dialog.binding
        Utils.showSoftKeyboard(binding.inputField)
        if (binding.inputField.text != null) {
            // The cursor is moved to the end of any existing text, for example a prefilled name.
            binding.inputField.setSelection(binding.inputField.length())
        }
    }
}
