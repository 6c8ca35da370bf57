/*
 * Produces a ReportRepository by resolving seven providers and handing their values, with the
 * stored RepositoryModule, to provideReportRepository. Instances come from create, and each get()
 * routes through the static provideReportRepository, which also accepts ready-made values and
 * applies the shared null check. All fields are final and set once, so one instance can be shared
 * without mutable state. Nothing built is cached by the factory.
 */
package app.di3;

import app.event.EventPublisher;
import app.gateway.ReportRepository;
import app.geofence2.GeoFenceRepository;
import app.monitoring.AppSettings;
import app.reports2.ReportsLocalSource;
import app.reports2.ReportsRemoteSource;
import app.sync2.WialonApi;
import app.units.UnitsRemote;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies ReportRepository from RepositoryModule.provideReportRepository with seven dependencies.
 */
public final class ReportRepositoryFactory implements Provider<ReportRepository> {
   private final RepositoryModule module;

   /**
    * The remote and local report sources are separate providers, and both are resolved on each
    * get(). This field and the six provider fields below it stay unresolved until then.
    */
   private final Provider<ReportsRemoteSource> reportsRemoteSourceProvider;

   private final Provider<ReportsLocalSource> reportsLocalSourceProvider;

   private final Provider<AppSettings> appSettingsProvider;

   private final Provider<GeoFenceRepository> geoFenceRepositoryProvider;

   private final Provider<UnitsRemote> unitsRemoteProvider;

   private final Provider<WialonApi> wialonApiProvider;

   private final Provider<EventPublisher> eventPublisherProvider;

   /**
    * Only assigns the module and the seven providers. A null provider is not detected here and
    * fails with NullPointerException at the first get().
    */
   private ReportRepositoryFactory(RepositoryModule module, Provider<ReportsRemoteSource> reportsRemoteSourceProvider,
           Provider<ReportsLocalSource> reportsLocalSourceProvider, Provider<AppSettings> appSettingsProvider,
           Provider<GeoFenceRepository> geoFenceRepositoryProvider, Provider<UnitsRemote> unitsRemoteProvider,
           Provider<WialonApi> wialonApiProvider, Provider<EventPublisher> eventPublisherProvider) {
      this.module = module;
      this.reportsRemoteSourceProvider = reportsRemoteSourceProvider;
      this.reportsLocalSourceProvider = reportsLocalSourceProvider;
      this.appSettingsProvider = appSettingsProvider;
      this.geoFenceRepositoryProvider = geoFenceRepositoryProvider;
      this.unitsRemoteProvider = unitsRemoteProvider;
      this.wialonApiProvider = wialonApiProvider;
      this.eventPublisherProvider = eventPublisherProvider;
   }

   /**
    * Static entry point in place of the private constructor. Its eight arguments pass through in
    * the same order. Each provider has a distinct type argument, so swapping two would not
    * compile.
    */
   public static ReportRepositoryFactory create(RepositoryModule module,
           Provider<ReportsRemoteSource> reportsRemoteSourceProvider,
           Provider<ReportsLocalSource> reportsLocalSourceProvider, Provider<AppSettings> appSettingsProvider,
           Provider<GeoFenceRepository> geoFenceRepositoryProvider, Provider<UnitsRemote> unitsRemoteProvider,
           Provider<WialonApi> wialonApiProvider, Provider<EventPublisher> eventPublisherProvider) {
      return new ReportRepositoryFactory(module, reportsRemoteSourceProvider, reportsLocalSourceProvider, appSettingsProvider,
              geoFenceRepositoryProvider, unitsRemoteProvider, wialonApiProvider, eventPublisherProvider);
   }

   /**
    * The seven values go to the module in the order declared, with the remote reports source first
    * and the EventPublisher last. The result passes through d before it is returned.
    */
   public static ReportRepository provideReportRepository(RepositoryModule instance,
           ReportsRemoteSource reportsRemoteSource, ReportsLocalSource reportsLocalSource, AppSettings appSettings,
           GeoFenceRepository geoFenceRepository, UnitsRemote unitsRemote, WialonApi wialonApi,
           EventPublisher eventPublisher) {
      // checkNotNullFromProvides throws NullPointerException when provideReportRepository returns
      // null and otherwise returns the same reference. Callers never receive null.
      return checkNotNullFromProvides(instance.provideReportRepository(reportsRemoteSource, reportsLocalSource, appSettings, geoFenceRepository, unitsRemote, wialonApi,
              eventPublisher));
   }

   /**
    * If a provider's get() throws, the exception leaves before the module method runs. The
    * providers after the failing one are not called on that attempt.
    */
   @Override
   public ReportRepository get() {
      // Java evaluates these get() calls left to right, so the sources are obtained in the same
      // order they are passed.
      return provideReportRepository(this.module, reportsRemoteSourceProvider.get(), reportsLocalSourceProvider.get(),
              appSettingsProvider.get(), geoFenceRepositoryProvider.get(), unitsRemoteProvider.get(),
              wialonApiProvider.get(), eventPublisherProvider.get());
   }
}
