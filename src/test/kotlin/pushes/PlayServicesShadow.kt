package pushes

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A device with Google Play services, as far as the push tests need it: the app asks whether they are
 * there before it uses its FCM token. (Robolectric's host has none, so the app would keep no token.)
 */
@Implements(GoogleApiAvailability::class)
class PlayServicesShadow {
    @Implementation
    protected fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
