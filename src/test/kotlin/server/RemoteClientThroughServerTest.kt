/*
 * Builds the app's network classes by hand over a plain OkHttpClient and points AppConfig at a
 * TrackingServer. It follows the OAuth authorize redirect to an access token, creates a session
 * with that token and lists units by the session's id. The server is stopped even when an
 * assertion fails.
 */
package server

import android.net.Uri
import app.batch.HttpBatchExecutor
import app.network.ApiClient
import app.remote.EventsApiImpl
import app.remote2.WialonRemoteApiClient
import app.session.RemoteSessionApi
import app.session.SessionRepository
import com.jalberix.wialon.remote.item.ItemRemoteRepository
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.AppConfig
import ui.UrlHelper

/** The app's own remote client signs in at the stand-in server and lists the account's units. */
@RunWith(RobolectricTestRunner::class)
class RemoteClientThroughServerTest {

    @Test
    fun signsInAndListsUnits() {
        val server = TrackingServer.start()
        try {
            // Global settings, assigned before any client below is built.
            AppConfig.serverUrl = server.url
            AppConfig.baseUrl = ""
            val http = OkHttpClient()
            // One OkHttpClient serves both of ApiClient's client parameters.
            val client = ApiClient(http, http)
            val urls = UrlHelper()
            // The sign-in page sends the browser back to redirect_uri with the access token
            val location = client.getRedirectLocation("${urls.baseUrl()}/oauth/authorize", ApiClient.QueryParams {
                // Encoded because the values hold a space, colons and slashes; "demo" needs no
                // encoding.
                addParam("client_id", "Test device", encode = true)
                addParam("redirect_uri", "${urls.baseUrl()}/login.html", encode = true)
                addParam("login", "demo")
                addParam("passw", "demo")
            })
            // The token comes from the query of the redirect's Location; !! fails the test when it
            // is missing.
            val token = Uri.parse(location).getQueryParameter("access_token")!!

            val session = SessionRepository(RemoteSessionApi(client), HttpBatchExecutor(client), urls).createSession("test", 1, token)
            val units = ItemRemoteRepository(WialonRemoteApiClient(client), EventsApiImpl(client), HttpBatchExecutor(client), urls)
                .getUnitsBySid(session.sessionId)

            assertEquals("demo", session.user.name)
            // Compared as a list, so both the names and their order must match.
            assertEquals(
                listOf("Car 05 Golf (workshop)", "Trailer 04 Krone", "Truck 01 Volvo FH", "Van 02 Sprinter", "Van 03 Vito"),
                units.map { it.name }
            )
        } finally {
            server.stop()
        }
    }
}
