package app.usecase2

import androidx.test.core.app.ApplicationProvider
import app.session2.ItemSessionSyncUseCase
import app.usecase.Either
import com.jalberix.wialon.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import server.TrackingServer
import server.result
import server.signIn

/** The unit list runs through the unit repository to the Room store, as the app joins them. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class UnitListFromLocalStoreTest {

    @Test
    fun unitsSyncedAfterSignInAreReadBackFromTheLocalStore() {
        val component = ApplicationProvider.getApplicationContext<App>().getAppComponent()
        val server = TrackingServer.start()
        try {
            signIn(component, server)
            // the unit sync loads the account's units and stores them in Room
            assertEquals(Either.Right(Unit), component.create(ItemSessionSyncUseCase::class).result())
        } finally {
            server.stop()
        }
        // with the server gone, the unit list can only come from the local store
        val units = component.create(UnitListUseCase::class).result()
        assertEquals(
            listOf("Car 05 Golf (workshop)", "Trailer 04 Krone", "Truck 01 Volvo FH", "Van 02 Sprinter", "Van 03 Vito"),
            (units as Either.Right).r.map { it.name }.sorted()
        )
    }
}
