/*
 * Keeps the FAQ screen state in one StateFlow and changes it by copying on each UI event.
 * InitUiState turns loading on, builds the support mailto URI and the documentation URL at once,
 * then collects the FAQ stream. Each successful emission replaces the list and adds a trailing
 * "problem not found" entry. SensFeedBack picks a question to rate and clears the old rating, and
 * Like stores the new one. setUserName has to run before InitUiState for the name to reach the
 * email body.
 */
package app.faq

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.usecase2.GetFaqs
import ui.AlertConfig
import ui.AppConfig
import com.jalberix.wialon.domain.entities.Faq
import com.jalberix.wialon_local_1504.R
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FaqViewModel(
    private val application: Application,
    private val loadFaq: GetFaqs
) : AndroidViewModel(application) {

    /**
     * Builds the version string and the device and app info text used in the support email.
     */
    companion object SupportInfo {

        /**
         * Falls back to "unknown version" when versionName is null or the package lookup throws.
         */
        private fun getVersionName(context: Context): String {
            return try {
                val pack: PackageInfo =
                    context.packageManager.getPackageInfo(context.packageName, 0)
                (pack.versionName ?: "unknown version")
            } catch (e: Exception) {
                e.printStackTrace()
                "unknown version"
            }
        }

        /**
         * Adds app name, version and package, Android release and SDK level, and maker, model and
         * device, then the user and server lines. Each of those two lines is empty when userName
         * is null or withServer is false. trimIndent drops the first and last blank lines and the
         * 16-space indent of content lines.
         */
        private fun appendDeviceInfo(
            context: Context,
            builder: StringBuilder,
            userName: String?,
            withServer: Boolean
        ) {
            // Stays empty if reading the package name throws, so the block is still built.
            var packageName = ""
            try {
                packageName = context.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val userNameMessage = if (userName != null) {
                context.getString(R.string.user_name) + " - " + userName
            } else ""
            val serverNameMessage = if (withServer) {
                context.getString(R.string.server) + " - " + AppConfig.serverUrl + "(" + AlertConfig.localVersion + ")"
            } else ""
            builder.append(
                ("\n                " + context.getString(R.string.application) + " - " + context.getString(R.string.app_name) + " " + getVersionName(
                    context
                ) + " " + packageName + "\n                                    \n                " + context.getString(
                    R.string.android_version
                ) + " - " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")\n                                    \n                " + context.getString(
                    R.string.device
                ) + " - " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.DEVICE + "\n                \n                " + userNameMessage + "\n               \n                " + serverNameMessage + "\n\n                ").trimIndent()
            )
        }
    }

    /**
     * Each update copies the current value, so fields not named in copy keep their values.
     */
    private val mutableUiState: MutableStateFlow<FaqUiState> =
        MutableStateFlow(FaqUiState())

    /**
     * These are written only by prepareSupportEmail and read back there to fill emailUri and
     * documentationUrl.
     */
    private var feedbackUrl: String? = null;
    private var supportEmail: String? = null;
    private var subject: String? = null;
    private var body: String? = null;
    /**
     * Read once when the email body is built, so a later setUserName does not change the emailUri
     * already in the state.
     */
    private var userName: String? = null

    val uiState: StateFlow<FaqUiState> = mutableUiState.asStateFlow()

    private fun initUiState() {

        // Loading stays on until the stream's first emission, whether it is a success or a
        // failure.
        mutableUiState.value = mutableUiState.value.copy(loading = true)

        // Runs before collection starts, so emailUri and documentationUrl are set even if loading
        // the FAQ fails.
        prepareSupportEmail()

        viewModelScope.launch {
            // collectLatest cancels the handling of an older emission when a newer one arrives.
            loadFaq.observeFaqs().collectLatest { loadResult ->
                loadResult.fold(
                    { failure ->
                        mutableUiState.value = mutableUiState.value.copy(loading = false)
                        // The values returned by both fold branches are dropped, so only the state
                        // updates matter.
                        failure
                    },
                    { faqList ->
                        // The list always ends with an entry for a problem that is not listed
                        mutableUiState.value = mutableUiState.value.copy(
                            loading = false,
                            faq = faqList.values.toMutableList().apply {
                                // Added after the loaded values on every emission, so this entry
                                // with -1 and empty strings is always last.
                                add(
                                    Faq(
                                        -1, "",
                                        application.applicationContext
                                            .getString(R.string.faq_problem_not_found), ""
                                    )
                                )
                            }
                        )
                        faqList
                    }
                )
            }
        }
    }

    /**
     * feedback_url is a format string with one slot for a language code. "es" and "ru" pass
     * through, and any other language, such as "de", gives "en".
     */
    private fun buildFeedbackUrl(): String {
        val url =
            application.applicationContext.getString(R.string.feedback_url)
        // Read when the URL is built, so a later locale change is not picked up.
        val language = Locale.getDefault().language
        return when (language) {
            "es", "ru" -> String.format(url, language)
            else -> String.format(url, "en")
        }
    }

    private fun prepareSupportEmail() {
        val context = application.applicationContext
        val subject = context.getString(R.string.app_name) + " for Android"
        val feedbackUrl = buildFeedbackUrl()
        val body = StringBuilder("\n\n")

        // withServer is true, so the body also gets the server URL and local version line. A null
        // userName leaves the user line empty.
        SupportInfo.appendDeviceInfo(
            application.applicationContext,
            body,
            userName,
            true
        )

        this.feedbackUrl = feedbackUrl
        this@FaqViewModel.supportEmail = "support@mail.example"
        // For example "<app name> for Android: 1.2.3", or ": unknown version" when no version can
        // be read.
        this.subject = subject + ": " + SupportInfo.getVersionName(context)
        this.body = body.toString()

        // Local copies allow smart casts on the mutable fields. All three were just set to
        // non-null values, so the check below always passes.
        val supportEmail = this.supportEmail
        val withLocalizedSubject = this.subject
        val withLocalizedMessage = this.body

        if (supportEmail != null && withLocalizedSubject != null && withLocalizedMessage != null) {
            // Each part is passed through Uri.encode, so spaces, newlines, & and ? in the subject
            // or body do not break the mailto query.
            val emailIntentUri = "mailto:${Uri.encode(supportEmail)}" +
                    "?subject=${Uri.encode(withLocalizedSubject)}&body=${
                        Uri.encode(
                            withLocalizedMessage
                        )
                    }"

            mutableUiState.value = mutableUiState.value.copy(emailUri = emailIntentUri)
        }


        this.feedbackUrl?.let {
            mutableUiState.value = mutableUiState.value.copy(documentationUrl = it)
        }
    }

    private fun selectFaq(selectedFaq: Faq) {
        // Choosing a question resets like to null, so a rating given to an earlier question does
        // not carry over.
        mutableUiState.value = mutableUiState.value.copy(faqToSend = selectedFaq, like = null)
    }

    /**
     * Single entry point for screen events. Each one changes only the fields it copies into the
     * state.
     */
    fun onUiEvent(event: FaqUiEvent) {
        when (event) {
            FaqUiEvent.InitUiState -> {
                initUiState()
            }

            is FaqUiEvent.SensFeedBack -> {
                selectFaq(event.faq)
            }

            is FaqUiEvent.Like -> {
                mutableUiState.value = mutableUiState.value.copy(like = event.like)
            }
        }
    }

    /**
     * Only takes effect if called before InitUiState, because the email body is built there.
     */
    fun setUserName(userName: String?) {
        this.userName = userName
    }
}
