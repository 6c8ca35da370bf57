/*
 * Compares strings so that runs of digits are ordered by numeric value, while other characters are
 * ordered one at a time by an English Collator. compare walks both strings with two indexes, skips
 * zeros before each step and hands digit runs to compareDigitRuns. charAt supplies char 0 past the
 * end as the stop marker for both loops.
 */
package app.usecase

import java.text.Collator
import java.util.Comparator
import java.util.Locale

/**
 * Natural order comparison class for string helps to handle correctly
 * situations when only numbers in parsed string is different, e.g. "Item 7", "Item 10".
 */
internal class NaturalOrderComparator : Comparator<String> {

    /**
     * Char 0 is not a digit, so both loops treat it as the end of input.
     */
    private fun charAt(str: String, i: Int): Char {
        return if (i >= str.length) {
            0.toChar()
        } else str[i]
    }

    /**
     * A longer run wins; runs of equal length are decided by their first differing digit. For
     * example, with "7" and "10", bias becomes 1 at '7' against '1', then run1 ends while run2
     * still has '0', so the result is -1.
     */
    private fun compareDigitRuns(run1: String, run2: String): Int {
        var i = 0
        var j = 0
        var bias = 0
        while (true) {
            val ch1 = charAt(run1, i)
            val ch2 = charAt(run2, j)
            if (!Character.isDigit(ch1) && !Character.isDigit(ch2)) {
                return bias
            }
            if (!Character.isDigit(ch1)) {
                return -1
            }
            if (!Character.isDigit(ch2)) {
                return 1
            }
            if (ch1.toInt() == 0 && ch2.toInt() == 0) {
                break
            }
            if (bias == 0) {
                if (ch1.compareTo(ch2) < 0) {
                    bias = -1
                } else if (ch1.compareTo(ch2) > 0) {
                    bias = 1
                }
            }
            i++
            j++
        }
        return bias
    }
    override fun compare(s1: String, s2: String): Int {
        var i = 0
        var j = 0
        while (true) {
            var ch1 = charAt(s1, i)
            var ch2 = charAt(s2, j)
            var space1 = 0
            // Zeros are skipped and counted, so "Item 007" and "Item 7" compare equal; the count
            // only matters when the zeros end the string.
            while (ch1 == '0') {
                if (ch1 == '0') {
                    space1++
                } else {
                    space1 = 0
                }
                i++
                ch1 = charAt(s1, i)
            }
            var space2 = 0
            while (ch2 == '0') {
                if (ch2 == '0') {
                    space2++
                } else {
                    space2 = 0
                }
                j++
                ch2 = charAt(s2, j)
            }
            if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
                // Equal digit runs fall through, and the loop then walks them one char at a time.
                val result = compareDigitRuns(s1.substring(i), s2.substring(j))
                if (result != 0) {
                    return result
                }
            }
            if (Character.isSpaceChar(ch1)) {
                ch1 = 0xff.toChar()
            }
            if (Character.isSpaceChar(ch2)) {
                ch2 = 0xff.toChar()
            }
            if (ch1.toInt() == 0 && ch2.toInt() == 0) {
                // When both strings have ended, more trailing zeros sorts later; for example, "a0"
                // against "a" gives 1.
                return space1 - space2
            }
            if (ch1.compareTo(ch2) < 0) {
                // The first differing char decides through the Collator, so letters order
                // alphabetically before case: "b" comes before "C".
                return Collator.getInstance(Locale.ENGLISH).compare(ch1.toString(), ch2.toString())
            }
            if (ch1.compareTo(ch2) > 0) {
                return Collator.getInstance(Locale.ENGLISH).compare(ch1.toString(), ch2.toString())
            }
            i++
            j++
        }
    }
}
