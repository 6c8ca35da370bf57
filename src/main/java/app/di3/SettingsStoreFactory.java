/*
 * Turns the AppSettingsLocal from its provider into a SettingsStore through
 * RepositoryModule.provideAppSettingsRepository, and fetches the source again on each get().
 */
package app.di3;

import app.gateway.SettingsStore;
import app.settings3.AppSettingsLocal;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * SettingsStore is made by provideAppSettingsRepository from AppSettingsLocal. A null module fails
 * only when get() runs, after the source has been resolved.
 */
public final class SettingsStoreFactory implements Provider<SettingsStore> {
  private final RepositoryModule module;

  private final Provider<AppSettingsLocal> sourceProvider;

  private SettingsStoreFactory(RepositoryModule module, Provider<AppSettingsLocal> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public SettingsStore get() {
    return provideSettingsStore(module, sourceProvider.get());
  }

  public static SettingsStoreFactory create(
      RepositoryModule module, Provider<AppSettingsLocal> sourceProvider) {
    return new SettingsStoreFactory(module, sourceProvider);
  }

  public static SettingsStore provideSettingsStore(RepositoryModule instance, AppSettingsLocal source) {
    // A null from provideAppSettingsRepository becomes a NullPointerException here, so neither
    // get() nor a direct caller ever receives a null store.
    return Preconditions.checkNotNullFromProvides(instance.provideAppSettingsRepository(source));
  }
}
