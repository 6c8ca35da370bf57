/*
 * Makes words wrapped in a separator clickable. The separators are stripped from the text, and
 * each wrapped segment gets a ClickableSpan in the given color that reports its zero-based match
 * index. When nothing is wrapped, the text is left untouched, separators included.
 */
package app.viewext

import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

fun TextView.setClickableWords(wordSeparator: String, color: Int, onWordClick: (Int) -> Unit) {
    // The separator is used as a regex, so characters with regex meaning act as pattern syntax.
    val regex  = "$wordSeparator(.*?)$wordSeparator"
    val convertedLinksResult = regex.toRegex().findAll(text)
    val convertedText = wordSeparator.toRegex().replace(text, "")
    val spannableString = SpannableString(convertedText)
    val dirtyWordSize = wordSeparator.length *2

    if(convertedLinksResult.toList().isEmpty())
        return

    convertedLinksResult.forEachIndexed { index, matchResult ->
        val range = matchResult.range
        // Each earlier match removed two separators, so indexes shift left. With "#" and "a #b# c
        // #d#", match 1 covers 8..10. That gives start 8-2=6 and end 10-4+1=7, which is "d" in "a
        // b c d".
        val onlyLinkStartIndex = range.first - (dirtyWordSize * index)
        val onlyLinkEndIndex = (range.last - (dirtyWordSize * (index + 1))) + 1

        val clickSpan = object : ClickableSpan() {
            override fun onClick(p0: View) {
                onWordClick(index)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = color
            }
        }

        spannableString.setSpan(
            clickSpan, onlyLinkStartIndex, onlyLinkEndIndex, 0
        )
    }

    this.linksClickable = true
    this.isClickable = true
    // Without LinkMovementMethod the spans would not receive taps.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.text = spannableString
}
