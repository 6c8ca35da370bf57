package app.di3;

import app.gateway.MilaRiaSource;
import app.monitoring.AppSettings;
import app.milaria.MilaRiaRemote;
import app.sync2.UnitCache;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies MilaRiaSource from RepositoryModule.provideSensorsRepository. Go by the types, not
 * the names: clientProvider holds AppSettings, clockProvider UnitCache and dispatcherProvider
 * MilaRiaRemote.
 */
public final class DispatcherFactory implements c_2<MilaRiaSource> {
   private final RepositoryModule module;

   private final c_2<AppSettings> clientProvider;

   private final c_2<UnitCache> clockProvider;

   private final c_2<MilaRiaRemote> dispatcherProvider;

   private DispatcherFactory(RepositoryModule module, c_2<AppSettings> clientProvider,
           c_2<UnitCache> clockProvider, c_2<MilaRiaRemote> dispatcherProvider) {
      this.module = module;
      this.clientProvider = clientProvider;
      this.clockProvider = clockProvider;
      this.dispatcherProvider = dispatcherProvider;
   }

   public static DispatcherFactory create(RepositoryModule module,
           c_2<AppSettings> clientProvider, c_2<UnitCache> clockProvider,
           c_2<MilaRiaRemote> dispatcherProvider) {
      return new DispatcherFactory(module, clientProvider, clockProvider, dispatcherProvider);
   }

   /**
    * Settings, cache and remote source are passed in that order. The result goes through d.
    */
   public static MilaRiaSource provideDispatcher(RepositoryModule instance,
           AppSettings client, UnitCache clock, MilaRiaRemote dispatcher) {
      return d(instance.provideSensorsRepository(client, clock, dispatcher));
   }

   @Override
   public MilaRiaSource get() {
      return provideDispatcher(this.module, clientProvider.get(), clockProvider.get(),
              dispatcherProvider.get());
   }
}
