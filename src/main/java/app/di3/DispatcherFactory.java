package app.di3;

import app.gateway.SensorChartSource;
import app.monitoring.AppSettings;
import app.milaria.SensorChartRemote;
import app.sync2.UnitCache;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies SensorChartSource from RepositoryModule.provideSensorsRepository. Go by the types, not
 * the names: clientProvider holds AppSettings, clockProvider UnitCache and dispatcherProvider
 * SensorChartRemote.
 */
public final class DispatcherFactory implements Provider<SensorChartSource> {
   private final RepositoryModule module;

   private final Provider<AppSettings> clientProvider;

   private final Provider<UnitCache> clockProvider;

   private final Provider<SensorChartRemote> dispatcherProvider;

   private DispatcherFactory(RepositoryModule module, Provider<AppSettings> clientProvider,
           Provider<UnitCache> clockProvider, Provider<SensorChartRemote> dispatcherProvider) {
      this.module = module;
      this.clientProvider = clientProvider;
      this.clockProvider = clockProvider;
      this.dispatcherProvider = dispatcherProvider;
   }

   public static DispatcherFactory create(RepositoryModule module,
           Provider<AppSettings> clientProvider, Provider<UnitCache> clockProvider,
           Provider<SensorChartRemote> dispatcherProvider) {
      return new DispatcherFactory(module, clientProvider, clockProvider, dispatcherProvider);
   }

   /**
    * Settings, cache and remote source are passed in that order. The result goes through d.
    */
   public static SensorChartSource provideDispatcher(RepositoryModule instance,
           AppSettings client, UnitCache clock, SensorChartRemote dispatcher) {
      return checkNotNullFromProvides(instance.provideSensorsRepository(client, clock, dispatcher));
   }

   @Override
   public SensorChartSource get() {
      return provideDispatcher(this.module, clientProvider.get(), clockProvider.get(),
              dispatcherProvider.get());
   }
}
