package app.di3;

import android.content.Context;
import app.gateway.AnalyticsTracker;
import app.monitoring.AppSettings;
import app.settings3.AppSettingsLocal;
import ys.b_2;
import ys.c_2;

/**
 * Needs a Context, AppSettings and AppSettingsLocal. The three types differ, so swapping arguments
 * between get() and proxyProvideB fails to compile.
 */
public final class BProvider implements c_2<AnalyticsTracker> {
  private final RepositoryModule module;

  private final c_2<Context> contextProvider;

  private final c_2<AppSettings> settingsProvider;

  private final c_2<AppSettingsLocal> analyticsProvider;

  private BProvider(
      RepositoryModule module,
      c_2<Context> contextProvider,
      c_2<AppSettings> settingsProvider,
      c_2<AppSettingsLocal> analyticsProvider) {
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
      c_2<Context> contextProvider,
      c_2<AppSettings> settingsProvider,
      c_2<AppSettingsLocal> analyticsProvider) {
    return new BProvider(module, contextProvider, settingsProvider, analyticsProvider);
  }

  public static AnalyticsTracker proxyProvideB(
      RepositoryModule instance,
      Context context,
      AppSettings settings,
      AppSettingsLocal analytics) {
    return b_2.d(instance.provideAnalyticsRepository(context, settings, analytics));
  }
}
