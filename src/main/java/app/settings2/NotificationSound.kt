/*
 * Enumerates the selectable notification sounds, each carrying the string resource shown as its
 * label.
 */
package app.settings2

import androidx.annotation.StringRes
import com.jalberix.wialon_local_1504.R

enum class NotificationSound(@StringRes val labelRes: Int) {
    /**
     * NOT_CHOSEN is declared first and labelled with the no_sound string.
     */
    NOT_CHOSEN(R.string.no_sound),
    ARPEGGIO(R.string.arpeggio),
    CHIME(R.string.chime),
    ECHOED_DING(R.string.echoed_ding),
    GESTURE(R.string.gesture),
    GETS_IN_THE_WAY(R.string.gets_in_the_way),
    GRACEFUL(R.string.graceful),
    HEY_PAY_SOME_ATTENTION(R.string.hey_pay_some_attention),
    JUST_LIKE_THAT(R.string.just_like_that),
    SOLEMN(R.string.solemn),
    WET(R.string.wet),
    FIRE(R.string.fire)
}
