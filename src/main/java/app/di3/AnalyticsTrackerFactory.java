/*
 * Supplies the AnalyticsTracker by calling RepositoryModule.provideAnalyticsRepository with a
 * Context, AppSettings and AppSettingsLocal, each taken from its own provider on every get().
 * Nothing is kept between calls, so each get() reaches the module again.
 */
package app.di3;

import android.content.Context;
import app.gateway.AnalyticsTracker;
import app.monitoring.AppSettings;
import app.settings3.AppSettingsLocal;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Needs a Context, AppSettings and AppSettingsLocal. The three types differ, so swapping arguments
 * between get() and provideAnalyticsTracker fails to compile.
 */
public final class AnalyticsTrackerFactory implements Provider<AnalyticsTracker> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  /**
   * Private, so instances come only from create.
   */
  private AnalyticsTrackerFactory(
      RepositoryModule module,
      Provider<Context> contextProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<AppSettingsLocal> appSettingsLocalProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
  }

  @Override
  public AnalyticsTracker get() {
    // All three providers are resolved anew, in argument order, before the module is called.
    return provideAnalyticsTracker(
        module, contextProvider.get(), appSettingsProvider.get(), appSettingsLocalProvider.get());
  }

  public static AnalyticsTrackerFactory create(
      RepositoryModule module,
      Provider<Context> contextProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<AppSettingsLocal> appSettingsLocalProvider) {
    return new AnalyticsTrackerFactory(module, contextProvider, appSettingsProvider, appSettingsLocalProvider);
  }

  public static AnalyticsTracker provideAnalyticsTracker(
      RepositoryModule instance,
      Context context,
      AppSettings appSettings,
      AppSettingsLocal appSettingsLocal) {
    // The module method is provideAnalyticsRepository, not a name matching the tracker; a null it
    // returns fails here rather than reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideAnalyticsRepository(context, appSettings, appSettingsLocal));
  }
}
