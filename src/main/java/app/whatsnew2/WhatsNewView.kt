/*
 * Contract for the what's-new view, adding dismiss to View2.
 */
package app.whatsnew2

import app.mvp.View2

interface WhatsNewView : View2 {
    fun dismiss()
}
