/*
 * Supplies the UnitCache by passing an AppModule from its provider to
 * ProvidersModule.provideUnitCache, with a null result turned into a NullPointerException.
 */
package app.di3;

import app.di.AppModule;
import app.sync2.UnitCache;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Turns an AppModule into the UnitCache via provideUnitCache. Each get() asks its provider for the
 * AppModule again.
 */
public final class UnitCacheFactory implements Provider<UnitCache> {
  private final ProvidersModule module;

  private final Provider<AppModule> sourceProvider;

  private UnitCacheFactory(ProvidersModule module, Provider<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public UnitCache get() {
    return provideUnitCache(module, sourceProvider.get());
  }

  public static UnitCacheFactory create(
      ProvidersModule module, Provider<AppModule> sourceProvider) {
    return new UnitCacheFactory(module, sourceProvider);
  }

  public static UnitCache provideUnitCache(ProvidersModule instance, AppModule source) {
    // The module builds the cache on every call and nothing here keeps the instance, so sharing
    // one cache has to come from the module itself or from outside this class.
    return Preconditions.checkNotNullFromProvides(instance.provideUnitCache(source));
  }
}
