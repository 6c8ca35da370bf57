/*
 * Holds the five display strings that BlockNoticeUseCase builds, and each getter returns its
 * constructor value unchanged.
 */
package app.blocking

class BlockNotice(private val userName: String, private val serverTime: String,
                  private val blockDate: String,
                  private val alertDate: String,
                  private val reason: String) {

    fun getUserName(): String = userName
    fun getBlockDate(): String = blockDate
    fun getReason(): String = reason
    fun getServerTime(): String = serverTime
    fun getAlertDate(): String = alertDate

}
