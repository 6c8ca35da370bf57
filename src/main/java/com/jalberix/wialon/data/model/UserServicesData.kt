/*
 * Records which services a user has, with one Boolean flag per feature plus the full list of
 * allowed service names.
 */
package com.jalberix.wialon.data.model

/**
 * Every flag defaults to false except isNotificationsLimitReached, which defaults to true. A
 * default-built instance, which UserData uses when no services are given, therefore grants no
 * feature, treats the notification limit as reached and lists no allowed services.
 */
class UserServicesData constructor(
    var isGoogleServicesAvailable: Boolean = false,
    var isOwnGoogleServicesAvailable: Boolean = false,
    var isMessagesAvailable: Boolean = false,
    var isLocatorAvailable: Boolean = false,
    var isVideoAvailable: Boolean = false,
    var isVideoBillingAvailable: Boolean = false,
    var isDashboardAvailable: Boolean = false,
    var isReportsAvailable: Boolean = false,
    var isGeoFencesAvailable: Boolean = false,
    var isDriversAvailable: Boolean = false,
    var isNotificationsLimitReached: Boolean = true,
    var isNotificationsAvailable: Boolean = false,
    var isNotificationsLeaseControlAvailable: Boolean = false,
    var isNotificationsActionEvent: Boolean = false,
    var isNotificationsActionMobileApp: Boolean = false,
    var isNotificationsTriggerGeoFence: Boolean = false,
    var isNotificationsTriggerAlarm: Boolean = false,
    var isNotificationsTriggerParamsInMsg: Boolean = false,
    var isNotificationsTriggerSpeed: Boolean = false,
    var isPushAvailable: Boolean = false,
    var isSensorsAvailable: Boolean = false,
    var allAllowedServices: List<String> = emptyList(),
)
