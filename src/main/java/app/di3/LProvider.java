package app.di3;

import app.history2.HistoryApi;
import remote.client.ServiceRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LProvider implements Provider<HistoryApi> {
  private final ProvidersModule module;

  private final Provider<ServiceRegistry> sourceProvider;

  private LProvider(ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public HistoryApi get() {
    return proxyProvideL(module, sourceProvider.get());
  }

  public static LProvider create(
      ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    return new LProvider(module, sourceProvider);
  }

  /**
   * HistoryApi is built by provideCameraStore, so change that module method to change how it is
   * made. Each get() repeats the call.
   */
  public static HistoryApi proxyProvideL(ProvidersModule instance, ServiceRegistry source) {
    return Preconditions.checkNotNullFromProvides(instance.provideCameraStore(source));
  }
}
