package app.di3;

import app.gis.GisRemoteDataSource;
import remote.client.ServiceRegistry;
import ys.b_2;
import ys.c_2;

/**
 * Each get() resolves the registry and calls provideEventStore again. Nothing is cached here, so
 * repeated calls give repeated results unless the module reuses one.
 */
public final class KProvider implements c_2<GisRemoteDataSource> {
  private final ProvidersModule module;

  private final c_2<ServiceRegistry> sourceProvider;

  private KProvider(ProvidersModule module, c_2<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public GisRemoteDataSource get() {
    return proxyProvideK(module, sourceProvider.get());
  }

  public static KProvider create(
      ProvidersModule module, c_2<ServiceRegistry> sourceProvider) {
    return new KProvider(module, sourceProvider);
  }

  public static GisRemoteDataSource proxyProvideK(
      ProvidersModule instance, ServiceRegistry source) {
    return b_2.d(instance.provideEventStore(source));
  }
}
