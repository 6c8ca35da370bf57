package app.di2

import androidx.test.core.app.ApplicationProvider
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase2.EnableAppSetting
import app.usecase2.GetAppSettingBoolean
import com.jalberix.wialon.App
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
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
        assertEquals(Either.Right(Unit), component.create(EnableAppSetting::class).invokeUseCase())
        assertEquals(Either.Right(true), component.create(GetAppSettingBoolean::class).invokeUseCase())

        assertSame(component.create(SettingsStore::class), component.create(SettingsStore::class))
    }
}
