/*
 * A Conductor controller shows a name-edit dialog whose target controller receives the outcome
 * through Listener. The current name and minimum length go into args, so the Bundle constructor
 * can rebuild them. Valid text is non-blank, has no spaces and has at least minLength characters;
 * the OK button follows that rule, and so does the Done key. Both lead to submitName, which
 * reports a changed name and pops the dialog. Dismiss and back call cancel and pop it. While
 * attached, a global layout listener moves the dialog to the bottom of the visible area when that
 * area gets short.
 */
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
import app.base.BaseFragment

/**
 * T must be both a Controller and a Listener.
 */
class NameEditDialog<T> : BaseFragment, ViewTreeObserver.OnGlobalLayoutListener
    where T : com.bluelinelabs.conductor.Controller, T : NameEditDialog.Listener {
    // The binding is set in onCreateView and is read by onAttach, onDetach and onGlobalLayout,
    // which all run after it.
    private lateinit var binding: EditNameBinding
    private var currentName = ""
    // With 0, any non-blank text without spaces is accepted.
    private var minLength = 0

    // The name is saved in args so a restored instance can read it back; minLength stays 0 here.
    constructor(currentName: String, listener: T) : super() {
        this.currentName = currentName
        args.putString(ARG_CURRENT_NAME, currentName)
        targetController = listener
    }

    constructor(currentName: String, minLength: Int, listener: T) : super() {
        this.currentName = currentName
        this.minLength = minLength
        args.putString(ARG_CURRENT_NAME, currentName)
        args.putInt(ARG_MIN_LENGTH, minLength)
        targetController = listener
    }

    // This constructor is used when the controller is rebuilt from its args; a missing name
    // becomes empty and a missing minLength becomes 0.
    constructor(args: Bundle) : super(args) {
        currentName = args.getString(ARG_CURRENT_NAME) ?: ""
        minLength = args.getInt(ARG_MIN_LENGTH, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val inflate = EditNameBinding.inflate(inflater, container, false)
        binding = inflate
        binding.okButton.setOnClickListener({ view -> submitName() })
        // An empty current name leaves the field as inflated.
        if (this.currentName.length > 0) binding.nameTextView.setText(this.currentName)
        binding.nameTextView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false
                } else {
                    val string = this@NameEditDialog.binding.nameTextView.getText().toString()
                    // Done returns true even for invalid text, so the action is consumed and
                    // nothing else happens; only text passing the same rule as the OK button
                    // submits.
                    if (!string.isBlank() && !string.contains(" ") && string.length >= this@NameEditDialog.minLength) this@NameEditDialog.submitName()
                    return true
                }
            }
        })
        binding.nameTextView.setOnTextChanged {
            // The same rule as the Done key decides whether OK can be pressed.
            binding.okButton.isEnabled = !it.isBlank() && !it.contains(" ") && it.length >= minLength
        }
        // Dismiss goes through handleBack, so the listener's cancel runs just as it does for the
        // back key.
        binding.dismissButton.setOnDebouncedClickListener { dialog ->
            hideKeyboard()
            handleBack()
        }
        // The listener is added here and added again in onAttach after a removal.
        binding.rootFrame.viewTreeObserver.addOnGlobalLayoutListener(this)
        return binding.root
    }

    private fun submitName() {
        // Once the view is gone, nothing is reported and nothing is popped.
        if (view == null) return
        hideKeyboard()
        val text = binding.nameTextView.text
        // Only non-blank text that differs from currentName is reported; an unchanged name just
        // closes the dialog.
        if (text != null && !text.isBlank() && currentName != text.toString()) {
            (targetController as? NameEditDialog.Listener)?.onNameChanged(text.toString())
        }
        router.popController(this)
    }

    override fun handleBack(): Boolean {
        // The target is cast to Listener; a listener that does not override cancel gets the
        // default no-op.
        val nav = targetController;
        (nav as? NameEditDialog.Listener)?.cancel()
        router.popController(this)
        return true
    }

    fun hideKeyboard() {
        // Throws IllegalStateException when activity returns null.
        if (activity == null) throw IllegalStateException("Not attached to Activity")
        hideKeyboard(activity as MainActivity)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The keyboard is requested half a second after attach, through the view's message queue.
        view.postDelayed({ showKeyboard(binding.nameTextView) }, 500)
        // Removing before adding leaves one registration when onCreateView has already added the
        // listener.
        binding.rootFrame.viewTreeObserver.removeOnGlobalLayoutListener(this)
        binding.rootFrame.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        binding.rootFrame.viewTreeObserver.removeOnGlobalLayoutListener(this)
        hideKeyboard()
    }

    // Runs on every layout pass while attached; the listener is removed on detach.
    override fun onGlobalLayout() {
        val root = view
        if (root != null) {
            val r = Rect()
            binding.rootFrame.getWindowVisibleDisplayFrame(r)
            // screenHeight is the visible window height, which gets smaller when something such as
            // the keyboard covers the window.
            val screenHeight = r.height()
            val rootViewHeight = root.rootView.height
            // The threshold is the midpoint of the root view height and the dialog height.
            // Example: with a 2000 px root and a 600 px dialog it is 1300. A 1100 px visible frame
            // puts the dialog at the bottom with the frame 1100 px tall. A 1900 px frame centres
            // it and restores MATCH_PARENT.
            val keypadHeight = (rootViewHeight + binding.dialogContainer.height) / 2
            val container = binding.dialogContainer.layoutParams as FrameLayout.LayoutParams
            val frame = binding.rootFrame.layoutParams
            // Setting the params asks for another layout pass, so they are set only on a change.
            val bottom = screenHeight < keypadHeight
            if (container.gravity == (if (bottom) Gravity.BOTTOM else Gravity.CENTER) && frame.height == (if (bottom) screenHeight else ViewGroup.LayoutParams.MATCH_PARENT)) return
            binding.rootFrame.setLayoutParams(frame)
            if (screenHeight < keypadHeight) {
                container.gravity = Gravity.BOTTOM
                frame.height = screenHeight
            } else {
                container.gravity = Gravity.CENTER
                // MATCH_PARENT makes the frame fill the parent again when the visible frame is
                // tall enough.
                frame.height = ViewGroup.LayoutParams.MATCH_PARENT
            }

            if (binding.dialogContainer.getLayoutParams() != container) binding.dialogContainer.setLayoutParams(
                container
            )
            if (binding.rootFrame.getLayoutParams() != frame) binding.rootFrame.setLayoutParams(frame)
        }
    }

    // Because onNameChanged is the only abstract method and cancel has a default, a lambda can
    // implement this interface.
    fun interface Listener {
        fun onNameChanged(data: String);
        fun cancel(): Unit = Unit
    }

    companion object {
        /**
         * These keys hold the constructor values in args, which the Bundle constructor reads back.
         */
        private const val ARG_CURRENT_NAME = ".current_name"
        private const val ARG_MIN_LENGTH = "arg_min_length"
    }

}
