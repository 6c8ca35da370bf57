package app.di3;

import app.gateway.MilaRiaSource;
import app.monitoring.AppSettings;
import app.milaria.MilaRiaRemote;
import app.sync2.UnitCache;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies MilaRiaSource from RepositoryModule.provideSensorsRepository. Go by the types, not
 * the names: clientProvider holds AppSettings, clockProvider UnitCache and dispatcherProvider
 * MilaRiaRemote.
 */
public final class DispatcherFactory implements Provider<MilaRiaSource> {
   private final RepositoryModule module;

   private final Provider<AppSettings> clientProvider;

   private final Provider<UnitCache> clockProvider;

   private final Provider<MilaRiaRemote> dispatcherProvider;

   private DispatcherFactory(RepositoryModule module, Provider<AppSettings> clientProvider,
           Provider<UnitCache> clockProvider, Provider<MilaRiaRemote> dispatcherProvider) {
      this.module = module;
      this.clientProvider = clientProvider;
      this.clockProvider = clockProvider;
      this.dispatcherProvider = dispatcherProvider;
   }

   public static DispatcherFactory create(RepositoryModule module,
           Provider<AppSettings> clientProvider, Provider<UnitCache> clockProvider,
           Provider<MilaRiaRemote> dispatcherProvider) {
      return new DispatcherFactory(module, clientProvider, clockProvider, dispatcherProvider);
   }

   /**
    * Settings, cache and remote source are passed in that order. The result goes through d.
    */
   public static MilaRiaSource provideDispatcher(RepositoryModule instance,
           AppSettings client, UnitCache clock, MilaRiaRemote dispatcher) {
      return checkNotNullFromProvides(instance.provideSensorsRepository(client, clock, dispatcher));
   }

   @Override
   public MilaRiaSource get() {
      return provideDispatcher(this.module, clientProvider.get(), clockProvider.get(),
              dispatcherProvider.get());
   }
}
