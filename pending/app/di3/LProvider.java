package app.di3;

import app.history2.HistoryApi;
import remote.client.ServiceRegistry;
import ys.b_2;
import ys.c_2;

public final class LProvider implements c_2<HistoryApi> {
  private final ProvidersModule module;

  private final c_2<ServiceRegistry> sourceProvider;

  private LProvider(ProvidersModule module, c_2<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public HistoryApi get() {
    return proxyProvideL(module, sourceProvider.get());
  }

  public static LProvider create(
      ProvidersModule module, c_2<ServiceRegistry> sourceProvider) {
    return new LProvider(module, sourceProvider);
  }

  /**
   * HistoryApi is built by provideCameraStore, so change that module method to change how it is
   * made. Each get() repeats the call.
   */
  public static HistoryApi proxyProvideL(ProvidersModule instance, ServiceRegistry source) {
    return b_2.d(instance.provideCameraStore(source));
  }
}
