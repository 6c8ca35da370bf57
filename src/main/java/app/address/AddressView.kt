/*
 * View contract receiving a resolved address as styled text for display.
 */
package app.address

import android.text.Spanned
import app.mvp.View2

interface AddressView : View2 {
    fun showAddress(address: Spanned)
}
