/*
 * A constraint layout that hands window insets back untouched instead of applying them, so the
 * base class never adjusts this layout for system bars.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout

class HideBottomNavigationConstraintLayout(
        context: Context,
        attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets = insets
}
