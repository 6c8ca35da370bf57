package app.list

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.binding.EditNameBinding
import com.jalberix.wialon.presentation.MainActivity
import ia.d

/**
 * T must be both a d and a Listener.
 */
class NameEditDialog<T> : d, ViewTreeObserver.OnGlobalLayoutListener
    where T : d, T : NameEditDialog.Listener {
    private lateinit var binding: EditNameBinding
    private var currentName = ""
    private var minLength = 0

    constructor(currentName: String, listener: T) : super() {
        this.currentName = currentName
        s4().putString(ARG_CURRENT_NAME, currentName)
        F5(listener)
    }

    constructor(currentName: String, minLength: Int, listener: T) : super() {
        this.currentName = currentName
        this.minLength = minLength
        s4().putString(ARG_CURRENT_NAME, currentName)
        s4().putInt(ARG_MIN_LENGTH, minLength)
        F5(listener)
    }

    // Restores the state saved by the other constructors; a missing min length becomes 0.
    constructor(args: Bundle) : super(args) {
        currentName = args.getString(ARG_CURRENT_NAME) ?: ""
        minLength = args.getInt(ARG_MIN_LENGTH, 0)
    }

    protected override fun c5(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val inflate = EditNameBinding.inflate(inflater, container, false)
        binding = inflate
        binding.okButton.setOnClickListener({ view -> submitName() })
        if (this.currentName.length > 0) binding.nameTextView.setText(this.currentName)
        binding.nameTextView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                p0: TextView,
                actionId: Int,
                p2: KeyEvent?
            ): Boolean {
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false
                } else {
                    val string = this@NameEditDialog.binding.nameTextView.getText().toString()
                    // Same rule as the OK button below: not blank, no spaces, at least minLength
                    // characters. The Done action is consumed even when the text is rejected.
                    if (!string.isBlank() && !string.contains(" ") && string.length >= this@NameEditDialog.minLength) this@NameEditDialog.submitName()
                    return true
                }
            }
        })
        setOnTextChanged(binding.nameTextView, {
            // Keep this rule in step with the Done-key check above.
            binding.okButton.isEnabled = !it.isBlank() && !it.contains(" ") && it.length >= minLength
        })
        setOnDebouncedClickListener(binding.dismissButton) { dialog ->
            hideKeyboard()
            J4()
        }
        binding.rootFrame.viewTreeObserver.addOnGlobalLayoutListener(this)
        return binding.root
    }

    private fun submitName() {
        if (I4() == null) return
        hideKeyboard()
        val text = binding.nameTextView.text
        // The listener is told only about a non-blank name that differs from the current one. The
        // dialog is removed either way.
        if (text != null && !text.isBlank() && currentName != text.toString()) {
            (H4() as? NameEditDialog.Listener)?.onNameChanged(text.toString())
        }
        G4().N(this)
    }

    override fun J4(): Boolean {
        val nav = H4();
        (nav as? NameEditDialog.Listener)?.cancel()
        G4().N(this)
        return true
    }

    fun hideKeyboard() {
        // Throws IllegalStateException when q4() returns null.
        if (q4() == null) throw IllegalStateException("Not attached to Activity")
        hideKeyboard(q4() as MainActivity)
    }

    protected override fun U4(view: View) {
        super.U4(view)
        // The keyboard is shown 500 ms later rather than at once.
        view.postDelayed({ showKeyboard(binding.nameTextView) }, 500)
    }

    protected override fun f5(view: View) {
        super.f5(view)
        hideKeyboard()
    }

    // Runs once: the listener is removed after the first pass where I4() is non-null.
    override fun onGlobalLayout() {
        val root = I4()
        if (root != null) {
            val r = Rect()
            binding.rootFrame.getWindowVisibleDisplayFrame(r)
            val screenHeight = r.height()
            val rootViewHeight = root.rootView.height
            // Threshold example: a root of 2000 px and a container of 600 px give 1300. A visible
            // frame of 1200 then pins the dialog to the bottom.
            val keypadHeight = (rootViewHeight + binding.dialogContainer.height) / 2
            val container = binding.dialogContainer.layoutParams as FrameLayout.LayoutParams
            val frame = binding.rootFrame.layoutParams
            binding.rootFrame.setLayoutParams(frame)
            if (screenHeight < keypadHeight) {
                container.gravity = Gravity.BOTTOM
                frame.height = screenHeight
            } else {
                container.gravity = Gravity.CENTER
                // -1 is MATCH_PARENT, so the frame fills the parent again when the visible frame
                // is tall enough.
                frame.height = -1
            }

            if (binding.dialogContainer.getLayoutParams() != container) binding.dialogContainer.setLayoutParams(
                container
            )
            if (binding.rootFrame.getLayoutParams() != frame) binding.rootFrame.setLayoutParams(frame)
            binding.rootFrame.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    // cancel defaults to a no-op, so only onNameChanged has to be implemented.
    fun interface Listener {
        fun onNameChanged(data: String);
        fun cancel(): Unit = Unit
    }

    companion object {
        private const val ARG_CURRENT_NAME = ".current_name"
        private const val ARG_MIN_LENGTH = "arg_min_length"
    }

}
