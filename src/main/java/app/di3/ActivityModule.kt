/*
 * Builds activity-level objects: an AccountRepository wrapping a share action made from an
 * Activity, and a TraceViewModel from injected event and use-case dependencies.
 */
package app.di3

import accounts.AccountRepositoryImpl
import android.app.Activity
import app.di.ShareActionFactory
import app.event.EventSubscriber
import app.gateway.AccountRepository
import app.velrator.TraceViewModel
import app.usecase2.GetItems2
import app.usecase2.GetUserSettings

class ActivityModule(
    val activity: Activity
) {
    /**
     * Uses the context argument rather than the activity property, and makes a new factory and
     * repository on each call.
     */
    fun provideAccountRepository(context: Activity): AccountRepository {
        return AccountRepositoryImpl(ShareActionFactory(context).createShareAction())
    }

    fun provideTraceViewModel(
        eventSubscriber: EventSubscriber,
        getAllUnits: GetItems2,
        loadSettings: GetUserSettings
    ): TraceViewModel {
        return TraceViewModel(eventSubscriber, getAllUnits, loadSettings)
    }
}
