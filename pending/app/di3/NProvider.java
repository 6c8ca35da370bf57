package app.di3;

import app.sync2.WialonApi;
import remote.client.ServiceRegistry;
import ys.b_2;
import ys.c_2;

/**
 * WialonApi comes from provideMapStore given the ServiceRegistry. Holding the registry's provider
 * rather than the registry defers the lookup until get().
 */
public final class NProvider implements c_2<WialonApi> {
  private final ProvidersModule module;

  private final c_2<ServiceRegistry> sourceProvider;

  private NProvider(ProvidersModule module, c_2<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public WialonApi get() {
    return proxyProvideN(module, sourceProvider.get());
  }

  public static NProvider create(
      ProvidersModule module, c_2<ServiceRegistry> sourceProvider) {
    return new NProvider(module, sourceProvider);
  }

  public static WialonApi proxyProvideN(ProvidersModule instance, ServiceRegistry source) {
    return b_2.d(instance.provideMapStore(source));
  }
}
