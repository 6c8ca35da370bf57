package app.di3;

import app.gis.GisRemoteDataSource;
import remote.client.ServiceRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Each get() resolves the registry and calls provideGisRemoteDataSource again. Nothing is cached here, so
 * repeated calls give repeated results unless the module reuses one.
 */
public final class GisRemoteDataSourceFactory implements Provider<GisRemoteDataSource> {
  private final ProvidersModule module;

  private final Provider<ServiceRegistry> sourceProvider;

  private GisRemoteDataSourceFactory(ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public GisRemoteDataSource get() {
    return provideGisRemoteDataSource(module, sourceProvider.get());
  }

  public static GisRemoteDataSourceFactory create(
      ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    return new GisRemoteDataSourceFactory(module, sourceProvider);
  }

  public static GisRemoteDataSource provideGisRemoteDataSource(
      ProvidersModule instance, ServiceRegistry source) {
    return Preconditions.checkNotNullFromProvides(instance.provideGisRemoteDataSource(source));
  }
}
