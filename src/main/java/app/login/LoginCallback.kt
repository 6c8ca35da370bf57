package app.login

/**
 * What the OAuth login page reports while it loads: page loading, loading errors and, once the
 * redirect carries them, the access token and the user name.
 */
interface LoginCallback {
    fun onPageLoadingStarted()

    fun onPageLoadingFinished()

    fun onError(description: String)

    fun onAuthorized(token: String, userName: String)
}
