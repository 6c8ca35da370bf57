package app.di3;

import app.gateway.MilaRiaSource;
import app.monitoring.AppSettings;
import app.milaria.MilaRiaRemote;
import app.sync2.UnitCache;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies MilaRiaSource from RepositoryModule.provideSensorsRepository.
 */
public final class DispatcherFactory implements Provider<MilaRiaSource> {
   private final RepositoryModule module;

   private final Provider<AppSettings> appSettingsProvider;

   private final Provider<UnitCache> unitCacheProvider;

   private final Provider<MilaRiaRemote> milaRiaRemoteProvider;

   private DispatcherFactory(RepositoryModule module, Provider<AppSettings> appSettingsProvider,
           Provider<UnitCache> unitCacheProvider, Provider<MilaRiaRemote> milaRiaRemoteProvider) {
      this.module = module;
      this.appSettingsProvider = appSettingsProvider;
      this.unitCacheProvider = unitCacheProvider;
      this.milaRiaRemoteProvider = milaRiaRemoteProvider;
   }

   public static DispatcherFactory create(RepositoryModule module,
           Provider<AppSettings> appSettingsProvider, Provider<UnitCache> unitCacheProvider,
           Provider<MilaRiaRemote> milaRiaRemoteProvider) {
      return new DispatcherFactory(module, appSettingsProvider, unitCacheProvider, milaRiaRemoteProvider);
   }

   /**
    * Settings, cache and remote source are passed in that order. The result goes through d.
    */
   public static MilaRiaSource provideDispatcher(RepositoryModule instance,
           AppSettings appSettings, UnitCache unitCache, MilaRiaRemote milaRiaRemote) {
      return checkNotNullFromProvides(instance.provideSensorsRepository(appSettings, unitCache, milaRiaRemote));
   }

   @Override
   public MilaRiaSource get() {
      return provideDispatcher(this.module, appSettingsProvider.get(), unitCacheProvider.get(),
              milaRiaRemoteProvider.get());
   }
}
