package app.rating

import app.gateway.AppSession

/**
 * Delegates to the provided [AppSession].
 */
class SessionClearUseCase(
    private val sessionRepository: AppSession
) {
    /**
     * Invokes the `disableDriverFeedback` operation on the associated `AppSession` repository.
     */
    fun clearSession() {
        // The whole clearing work is delegated to disableDriverFeedback on the session repository.
        sessionRepository.disableDriverFeedback()
    }
}
