/*
 * Supplies the splash screen's Compose content: a full-screen box that centres SplashScreen inside
 * WialonTheme. Each lambda is stored once in the object, so every call to getSplashContent returns
 * the same instance.
 */
package app.startup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import theme.WialonTheme

object SplashComposables {
    fun getSplashContent(): @Composable () -> Unit {
        return splashContent
    }

    /**
     * The background colour is read outside WialonTheme, so it comes from whatever theme encloses
     * this box.
     */
    private val splashContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center,
            content = {
                WialonTheme(content = loadingContent)
            }
        )
    }

    private val loadingContent: @Composable () -> Unit = { SplashScreen() }
}
