/*
 * Checks the wiring of the App's component. Use cases it creates for reading and enabling a
 * setting see each other's writes, and SettingsStore resolves to a single instance. An activity
 * component built over a Robolectric Activity resolves AccountRepository to one instance and
 * serves a use case over it. In the first test the order of calls matters: the read of false has
 * to happen before the enable call.
 */
package app.di2

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import app.auth.interactor.IsRememberedAccount
import app.gateway.AccountRepository
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase2.EnableAppSetting
import app.usecase2.GetAppSettingBoolean
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AppAccount
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's component creates use cases over its one set of repositories, as App starts it. */
@RunWith(RobolectricTestRunner::class)
class ComponentGraphTest {

    @Test
    fun useCasesCreatedByTheComponentShareItsSettingsRepository() = runBlocking {
        val component = ApplicationProvider.getApplicationContext<App>().getAppComponent()

        // GetAppSettingBoolean reads, and EnableAppSetting writes, the same stored flag through
        // SettingsStore -> AppSettingsRepository -> SharedAppPreferences.
        assertEquals(Either.Right(false), component.create(GetAppSettingBoolean::class).invokeUseCase())
        // The flag reads false before this call, so the next read turning true shows that both use
        // cases reach the same stored value.
        assertEquals(Either.Right(Unit), component.create(EnableAppSetting::class).invokeUseCase())
        assertEquals(Either.Right(true), component.create(GetAppSettingBoolean::class).invokeUseCase())

        assertSame(component.create(SettingsStore::class), component.create(SettingsStore::class))
    }

    @Test
    fun activityComponentMakesTheActivityBindingsOncePerActivity() = runBlocking {
        val component = ApplicationProvider.getApplicationContext<App>().getAppComponent()
        // setup() takes the Activity through create, start and resume before the activity
        // component is built over it.
        val activityComponent = component.activityComponent(Robolectric.buildActivity(Activity::class.java).setup().get())

        // AccountRepository (ActivityModule.provideAccountRepository) needs the Activity; use cases over it resolve there.
        assertSame(activityComponent.create(AccountRepository::class), activityComponent.create(AccountRepository::class))
        // No account has been stored in this test, so the remembered-accounts use case answers
        // Right with an empty list.
        assertEquals(Either.Right(emptyList<AppAccount>()), activityComponent.create(IsRememberedAccount::class).invokeUseCase())
    }
}
