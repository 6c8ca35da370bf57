/*
 * Plain value holder for one usage-statistics record, filled by UserStatsBuilder.
 */
package app.analytics

class UserStats(
    val userName: String,
    val userUniqueId: String,
    val platform: String,
    val appVersion: String,
    val osVersion: String,
    val mapLayer: Int,
    val dateYearMonth: String,
    val dateMonthDay: String
)
