/*
 * Shows one message in a closable alert; closing it runs UpdateSessionTimeUseCase and pops this
 * controller from the router. The message is written into args under MESSAGE_KEY so the Bundle
 * constructor can rebuild the same screen. Injection happens in onCreateView, through the
 * appComponent of the hosting MainActivity.
 */
package app.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.di2.AppComponent
import app.ui.binding.MoveOutAlertBinding
import app.usecase2.UpdateSessionTimeUseCase
import com.jalberix.wialon.presentation.MainActivity
import javax.inject.Inject

class MessageFragment(private val message: String) : BaseFragment() {
    @Inject
    lateinit var setDateOfLocalExpirationAlertShown: UpdateSessionTimeUseCase
    /**
     * Lazy, so the activity is first looked up during onCreateView; it throws if the fragment is
     * not attached and fails the cast if the host is not MainActivity.
     */
    val presenter: AppComponent by lazy{
        createPresenter(this)
    }
    private lateinit var binding: MoveOutAlertBinding

    /**
     * A Bundle without MESSAGE_KEY yields an empty message.
     */
    constructor(args: Bundle) : this(
            args.getString(MESSAGE_KEY) ?: ""
    )

    /**
     * Runs for both constructors, so a fragment rebuilt from a Bundle writes the same message back
     * into args.
     */
    init {
        args.apply {
            putString(MESSAGE_KEY, message)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        presenter.inject(this)
        binding = MoveOutAlertBinding.inflate(inflater, container, false)
        binding.textView.text = message
        binding.buttonClose.setOnClickListener { this.onConfirmClicked(it) }
        return binding.root
    }

    private fun createPresenter(fragment: MessageFragment) = when {
            fragment.activity == null -> throw IllegalStateException("Not attached to Activity")
            else -> (fragment.activity as MainActivity).appComponent
        }

    /**
     * The use case's result is discarded, and popController is called right after execute, not
     * from its callback.
     */
    private fun onConfirmClicked(view: View) {
        setDateOfLocalExpirationAlertShown.execute { _ -> }
        router.popController(this)
    }

    companion object {
        private const val MESSAGE_KEY = "message"
    }
}
