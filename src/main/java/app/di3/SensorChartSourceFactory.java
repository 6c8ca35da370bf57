/*
 * Builds a SensorChartSource on demand by fetching the settings, the unit cache and the chart
 * remote from three providers and handing them to RepositoryModule.provideSensorsRepository.
 * create() only stores the module and the providers, so nothing is resolved until get(). Each
 * get() resolves all three providers again and keeps no result. The static
 * provideSensorChartSource lets callers skip the providers when the values are already at hand,
 * and both paths end in the same null check.
 */
package app.di3;

import app.gateway.SensorChartSource;
import app.monitoring.AppSettings;
import app.milaria.SensorChartRemote;
import app.sync2.UnitCache;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies SensorChartSource from RepositoryModule.provideSensorsRepository.
 */
public final class SensorChartSourceFactory implements Provider<SensorChartSource> {
   /**
    * Used by every get(). A null module fails only inside provideSensorChartSource, after all
    * three providers have already been queried.
    */
   private final RepositoryModule module;

   private final Provider<AppSettings> appSettingsProvider;

   private final Provider<UnitCache> unitCacheProvider;

   private final Provider<SensorChartRemote> sensorChartRemoteProvider;

   private SensorChartSourceFactory(RepositoryModule module, Provider<AppSettings> appSettingsProvider,
           Provider<UnitCache> unitCacheProvider, Provider<SensorChartRemote> sensorChartRemoteProvider) {
      this.module = module;
      this.appSettingsProvider = appSettingsProvider;
      this.unitCacheProvider = unitCacheProvider;
      this.sensorChartRemoteProvider = sensorChartRemoteProvider;
   }

   public static SensorChartSourceFactory create(RepositoryModule module,
           Provider<AppSettings> appSettingsProvider, Provider<UnitCache> unitCacheProvider,
           Provider<SensorChartRemote> sensorChartRemoteProvider) {
      return new SensorChartSourceFactory(module, appSettingsProvider, unitCacheProvider, sensorChartRemoteProvider);
   }

   /**
    * Settings, cache and remote source are passed in that order. The result goes through d.
    */
   public static SensorChartSource provideSensorChartSource(RepositoryModule instance,
           AppSettings appSettings, UnitCache unitCache, SensorChartRemote sensorChartRemote) {
      // checkNotNullFromProvides throws NullPointerException when the module method returns null,
      // so this path never hands null to a caller.
      return checkNotNullFromProvides(instance.provideSensorsRepository(appSettings, unitCache, sensorChartRemote));
   }

   @Override
   public SensorChartSource get() {
      return provideSensorChartSource(this.module, appSettingsProvider.get(), unitCacheProvider.get(),
              sensorChartRemoteProvider.get());
   }
}
