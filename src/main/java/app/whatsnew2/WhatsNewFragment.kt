/*
 * Shows a screen that lists text items from a string-array resource and animates an image once the
 * view is attached. The continue button returns to the previous screen. The presenter comes from
 * mainActivityHolder, and each view state starts as a new WhatsNewState. binding is lateinit and
 * is set only in onCreateView; onAttach reads it, so onCreateView must run first.
 */
package app.whatsnew2

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.dpToPx
import app.navigation.ViewStateFragment
import app.ui.binding.ContentsItemBinding
import app.ui.binding.WhatsNewBinding
import com.jalberix.wialon_local_1504.R

class WhatsNewFragment : ViewStateFragment<WhatsNewView, WhatsNewPresenter, WhatsNewState>(), WhatsNewView {

    private lateinit var binding: WhatsNewBinding

    override fun createViewState(): WhatsNewState = WhatsNewState()

    override fun createPresenter(): WhatsNewPresenter = mainActivityHolder.whatsNewPresenter()

    fun onViewLoaded() {
    }

    private fun onBackClicked(v: View?) {
        activity?.onBackPressed()
    }

    private fun startAnimation(view: View?, animationResource: Int?) {
        // The resource must be an animator set, because the loaded animator is cast to AnimatorSet
        // before it is aimed at the view.
        val animatorSet: AnimatorSet = AnimatorInflater.loadAnimator(
            activity,
            animationResource!!
        ) as AnimatorSet
        animatorSet.setTarget(view)
        animatorSet.start()
    }

    override fun dismiss() {
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        val iv = binding.astronaut
        startAnimation(iv, R.animator.nod_right_set)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = WhatsNewBinding.inflate(inflater, container, false)

        // Each array entry becomes one inflated row appended to whatsNewLinearLayout in array
        // order. If resources is null, no rows are added.
        resources?.getStringArray(R.array.whats_new_items)?.forEachIndexed { index, item ->

            val contentsItemBinding = ContentsItemBinding.inflate(inflater, binding.whatsNewLinearLayout, false)

            contentsItemBinding.contentsTextView.text = item
            binding.whatsNewLinearLayout.addView(contentsItemBinding.root)
            // For three items, the top margins come out as 24dp, 16dp and 16dp.
            var topMarginPx = dpToPx(16f)

            // The first item gets a larger gap
            if (index == 0)
                topMarginPx = dpToPx(24f)

            binding.whatsNewLinearLayout.run{
                // The row was inflated against this layout, so its layoutParams are assumed to be
                // MarginLayoutParams. Assigning them back after changing the margin applies the
                // new value to the row that is already added.
                contentsItemBinding.root.layoutParams = (contentsItemBinding.root.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = topMarginPx
                }
            }
        }

        // Continue acts like the back key by calling the activity's onBackPressed.
        binding.continueButton.setOnClickListener {
            onBackClicked(it)
        }

        return binding.root
    }


}
