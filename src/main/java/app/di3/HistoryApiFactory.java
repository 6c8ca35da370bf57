package app.di3;

import app.history2.HistoryApi;
import remote.client.ServiceRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HistoryApiFactory implements Provider<HistoryApi> {
  private final ProvidersModule module;

  private final Provider<ServiceRegistry> sourceProvider;

  private HistoryApiFactory(ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public HistoryApi get() {
    return provideHistoryApi(module, sourceProvider.get());
  }

  public static HistoryApiFactory create(
      ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    return new HistoryApiFactory(module, sourceProvider);
  }

  /**
   * HistoryApi is built by provideHistoryApi, so change that module method to change how it is
   * made. Each get() repeats the call.
   */
  public static HistoryApi provideHistoryApi(ProvidersModule instance, ServiceRegistry source) {
    return Preconditions.checkNotNullFromProvides(instance.provideHistoryApi(source));
  }
}
