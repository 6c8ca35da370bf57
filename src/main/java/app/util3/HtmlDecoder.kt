package app.util3

import android.text.Html

object HtmlDecoder {

    /**
     * Escaped angle brackets become real tags first, so fromHtml parses them as markup. A null
     * input yields an empty string.
     */
    fun decodeHtmlEntities(input: String?): String =
        input
            ?.replace("&lt;", "<")
            ?.replace("&gt;", ">")
            ?.let {
                Html.fromHtml(
                    it,
                    Html.FROM_HTML_MODE_COMPACT
                ).toString()
            } ?: ""
}
