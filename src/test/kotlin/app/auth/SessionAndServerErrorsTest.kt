package app.auth

import androidx.test.core.app.ApplicationProvider
import app.auth.interactor.ResetSession
import app.auth.interactor.ValidateSession
import app.commands.SendCommandTask
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.gateway.AppSession
import app.monitoring.SessionService
import app.usecase.Either
import app.usecase2.PollItemStates
import com.jalberix.wialon.App
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import server.TrackingServer
import server.result
import server.signIn

/**
 * What the server's error answers become in the use cases, and what the app does when its
 * session ends: each test signs in at its own stand-in server through the app's component.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class SessionAndServerErrorsTest {

    private val component by lazy { ApplicationProvider.getApplicationContext<App>().getAppComponent() }

    /**
     * Counts down when the app announces [event]. The app's event hub starts a listener
     * asynchronously and drops what is sent before, so the tests listen before they sign in.
     */
    private fun announced(event: EventType) = CountDownLatch(1).also { latch ->
        component.create(EventSubscriber::class).subscribe(event) { latch.countDown() }
    }

    /** Runs [test] with the app signed in at a new stand-in server; [test] gets the access token. */
    private fun withSignedInServer(test: (String) -> Unit) {
        val server = TrackingServer.start()
        try {
            test(signIn(component, server))
        } finally {
            component.create(PollItemStates::class).configure(false).result()
            server.stop()
        }
    }

    @Test
    fun commandToAnOfflineUnitFailsAsUnitOffline() = withSignedInServer {
        // Car 05 has not reported for a day: the server answers the command with error 101
        assertEquals(
            Either.Left(Failure.UnitOfflineFailure),
            component.create(SendCommandTask::class).configure(longArrayOf(2005), "Locate", "").result()
        )
    }

    @Test
    fun sessionEndedByResetIsUnauthorizedAtTheNextCheck() {
        val expired = announced(EventType.SESSION_EXPIRED)
        withSignedInServer {
            assertEquals(Either.Right(Unit), component.create(ValidateSession::class).result())
            assertEquals(Either.Right(Unit), component.create(ResetSession::class).result())
            assertTrue(expired.await(30, TimeUnit.SECONDS))
            // the stored session id is unknown to the server now: error 1
            assertEquals(Either.Left(Failure.Unauthorized), component.create(ValidateSession::class).result())
        }
    }

    @Test
    fun periodicSyncSignsInAgainWithTheTokenWhenTheServerDropsTheSession() {
        val restored = announced(EventType.SESSION_RESTORED)
        withSignedInServer {
            val session = component.create(AppSession::class)
            val oldSid = session.getAuthToken()
            component.create(SessionService::class).logoutUser(oldSid)
            // the sync's first round runs at once; the next would come after a minute
            component.create(PollItemStates::class).configure(true, 60_000).result()

            assertTrue(restored.await(30, TimeUnit.SECONDS))
            assertNotEquals(oldSid, session.getAuthToken())
            assertEquals(Either.Right(Unit), component.create(ValidateSession::class).result())
        }
    }

    @Test
    fun periodicSyncAnnouncesExpiryWhenTheServerRefusesTheToken() {
        val expired = announced(EventType.SESSION_EXPIRED)
        withSignedInServer { token ->
            val sid = component.create(AppSession::class).getAuthToken()
            // the token is withdrawn at the server (token/update, callMode delete) and the session ended
            component.create(SessionService::class).run { renewSession(token, sid); logoutUser(sid) }
            component.create(PollItemStates::class).configure(true, 60_000).result()

            assertTrue(expired.await(30, TimeUnit.SECONDS))
        }
    }
}
