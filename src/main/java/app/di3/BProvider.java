package app.di3;

import android.content.Context;
import app.gateway.AnalyticsTracker;
import app.monitoring.AppSettings;
import app.settings3.AppSettingsLocal;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Needs a Context, AppSettings and AppSettingsLocal. The three types differ, so swapping arguments
 * between get() and proxyProvideB fails to compile.
 */
public final class BProvider implements Provider<AnalyticsTracker> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppSettings> settingsProvider;

  private final Provider<AppSettingsLocal> analyticsProvider;

  private BProvider(
      RepositoryModule module,
      Provider<Context> contextProvider,
      Provider<AppSettings> settingsProvider,
      Provider<AppSettingsLocal> analyticsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public AnalyticsTracker get() {
    // The dependencies resolve in the order context, settings, local settings. A throw in one
    // skips the rest and the module call.
    return proxyProvideB(
        module, contextProvider.get(), settingsProvider.get(), analyticsProvider.get());
  }

  public static BProvider create(
      RepositoryModule module,
      Provider<Context> contextProvider,
      Provider<AppSettings> settingsProvider,
      Provider<AppSettingsLocal> analyticsProvider) {
    return new BProvider(module, contextProvider, settingsProvider, analyticsProvider);
  }

  public static AnalyticsTracker proxyProvideB(
      RepositoryModule instance,
      Context context,
      AppSettings settings,
      AppSettingsLocal analytics) {
    return Preconditions.checkNotNullFromProvides(instance.provideAnalyticsRepository(context, settings, analytics));
  }
}
