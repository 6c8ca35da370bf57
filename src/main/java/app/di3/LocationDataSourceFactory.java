/*
 * Wraps ProvidersModule.provideLocationDataSource as a Provider. create stores the module and the
 * AppModule provider, and get() routes through the static method so both paths share one null
 * check.
 */
package app.di3;

import app.di.AppModule;
import app.location.LocationDataSource;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The LocationDataSource comes from provideLocationDataSource given an AppModule. Each get() resolves the AppModule and
 * calls the module method again.
 */
public final class LocationDataSourceFactory implements Provider<LocationDataSource> {
  private final ProvidersModule module;

  private final Provider<AppModule> sourceProvider;

  private LocationDataSourceFactory(ProvidersModule module, Provider<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public LocationDataSource get() {
    return provideLocationDataSource(module, sourceProvider.get());
  }

  public static LocationDataSourceFactory create(
      ProvidersModule module, Provider<AppModule> sourceProvider) {
    return new LocationDataSourceFactory(module, sourceProvider);
  }

  public static LocationDataSource provideLocationDataSource(ProvidersModule instance, AppModule source) {
    // A null from the module becomes a NullPointerException here, thrown by
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.provideLocationDataSource(source));
  }
}
