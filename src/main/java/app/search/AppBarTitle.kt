package app.search

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/** The title of a top bar: one line, cut with an ellipsis. */
object AppBarTitle {

    @Composable
    fun appBarTitle(title: String) {
        Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
