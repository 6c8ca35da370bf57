/*
 * Builds an account service from the activity and its account-type string resource, returning a
 * new one on each call.
 */
package app.di

import android.app.Activity
import app.account.AccountService
import com.jalberix.wialon_local_1504.R
import app.domain.AccountRepository

class ShareActionFactory(private val activity: Activity) {
    fun createShareAction(): AccountRepository {
        return AccountService(activity, activity.getString(R.string.account_type))
    }
}
