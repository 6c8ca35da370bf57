package server

import android.net.Uri
import app.auth.interactor.LoginWithToken
import app.di2.ComponentHolder
import app.failure.Failure
import app.network.ApiClient
import app.usecase.Either
import app.usecase.UseCase
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import ui.AppConfig

/**
 * Signs the app in at the stand-in server as a user does: the OAuth page's access token goes to
 * the app's LoginWithToken, which creates and stores the session. Returns the token.
 */
fun signIn(component: ComponentHolder, server: TrackingServer): String {
    AppConfig.serverUrl = server.url
    AppConfig.baseUrl = ""
    val location = ApiClient(OkHttpClient(), OkHttpClient()).getRedirectLocation("${server.url}/oauth/authorize", ApiClient.QueryParams {
        addParam("redirect_uri", "${server.url}/login.html", encode = true)
        addParam("login", "demo")
        addParam("passw", "demo")
    })
    val token = Uri.parse(location).getQueryParameter("access_token")!!
    assertEquals(Either.Right(Unit), component.create(LoginWithToken::class).setToken(token).result())
    return token
}

/**
 * Runs the use case as the screens do (UseCase.execute: invokeUseCase on IO, what it throws mapped
 * to a Failure, the result delivered on the main thread) and waits for the result, at most 30 s.
 * Needs the main looper running on its own thread (LooperMode INSTRUMENTATION_TEST).
 */
fun <T> UseCase<T>.result(): Either<Failure, T> {
    var result: Either<Failure, T>? = null
    val done = CountDownLatch(1)
    execute { result = it; done.countDown() }
    assertTrue("no result within 30 s", done.await(30, TimeUnit.SECONDS))
    return result!!
}
