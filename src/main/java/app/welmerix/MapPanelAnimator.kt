/*
 * Moves two views in step to one target offset, using a single AnimatorSet with a linear
 * interpolator, so both views start together and finish together at the same place.
 */
package app.welmerix

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object MapPanelAnimator {
    fun slideMapPanels(
        mapContainer: View,
        mapClicker: View,
        translationX: Float,
        translationY: Float,
        extraTranslation: Float,
        duration: Long = 300L,
    ) {
        // Both views share the same Y target; e.g. translationY 100 and extraTranslation 20 send
        // each view to 120.
        val translationYExtra = translationY + extraTranslation
        // Start values are each view's current translation, so the views animate from where
        // they are.
        val animatorSet = AnimatorSet().apply {
            playTogether(
                listOf(
                    ObjectAnimator.ofFloat(
                        mapContainer,
                        "translationX",
                        mapContainer.translationX,
                        translationX,
                    ),
                    ObjectAnimator.ofFloat(
                        mapContainer,
                        "translationY",
                        mapContainer.translationY,
                        translationYExtra,
                    ),
                    ObjectAnimator.ofFloat(
                        mapClicker,
                        "translationX",
                        mapClicker.translationX,
                        translationX,
                    ),
                    ObjectAnimator.ofFloat(
                        mapClicker,
                        "translationY",
                        mapClicker.translationY,
                        translationYExtra,
                    ),
                )
            )
            // Set on the AnimatorSet, the interpolator and duration are applied to each child
            // animator, so all four run at constant speed for the same time.
            interpolator = LinearInterpolator()
            this.duration = duration
        }
        // Returns right away; the views reach their targets after duration milliseconds.
        animatorSet.start()
    }
}
