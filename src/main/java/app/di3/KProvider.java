package app.di3;

import app.gis.GisRemoteDataSource;
import remote.client.ServiceRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Each get() resolves the registry and calls provideEventStore again. Nothing is cached here, so
 * repeated calls give repeated results unless the module reuses one.
 */
public final class KProvider implements Provider<GisRemoteDataSource> {
  private final ProvidersModule module;

  private final Provider<ServiceRegistry> sourceProvider;

  private KProvider(ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public GisRemoteDataSource get() {
    return proxyProvideK(module, sourceProvider.get());
  }

  public static KProvider create(
      ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    return new KProvider(module, sourceProvider);
  }

  public static GisRemoteDataSource proxyProvideK(
      ProvidersModule instance, ServiceRegistry source) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventStore(source));
  }
}
