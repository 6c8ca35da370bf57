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
 * Field names do not match their types: tokenProvider holds ReportsLocalSource, clockProvider
 * AppSettings, loggerProvider GeoFenceRepository, dispatcherProvider UnitsRemote and
 * clientProvider EventPublisher.
 */
public final class SessionFactory implements Provider<ReportRepository> {
   private final RepositoryModule module;

   private final Provider<ReportsRemoteSource> sessionProvider;

   private final Provider<ReportsLocalSource> tokenProvider;

   private final Provider<AppSettings> clockProvider;

   private final Provider<GeoFenceRepository> loggerProvider;

   private final Provider<UnitsRemote> dispatcherProvider;

   private final Provider<WialonApi> parserProvider;

   private final Provider<EventPublisher> clientProvider;

   private SessionFactory(RepositoryModule module, Provider<ReportsRemoteSource> sessionProvider,
           Provider<ReportsLocalSource> tokenProvider, Provider<AppSettings> clockProvider,
           Provider<GeoFenceRepository> loggerProvider, Provider<UnitsRemote> dispatcherProvider,
           Provider<WialonApi> parserProvider, Provider<EventPublisher> clientProvider) {
      this.module = module;
      this.sessionProvider = sessionProvider;
      this.tokenProvider = tokenProvider;
      this.clockProvider = clockProvider;
      this.loggerProvider = loggerProvider;
      this.dispatcherProvider = dispatcherProvider;
      this.parserProvider = parserProvider;
      this.clientProvider = clientProvider;
   }

   public static SessionFactory create(RepositoryModule module,
           Provider<ReportsRemoteSource> sessionProvider,
           Provider<ReportsLocalSource> tokenProvider, Provider<AppSettings> clockProvider,
           Provider<GeoFenceRepository> loggerProvider, Provider<UnitsRemote> dispatcherProvider,
           Provider<WialonApi> parserProvider, Provider<EventPublisher> clientProvider) {
      return new SessionFactory(module, sessionProvider, tokenProvider, clockProvider,
              loggerProvider, dispatcherProvider, parserProvider, clientProvider);
   }

   /**
    * The seven values go to the module in the order declared, with the remote reports source first
    * and the EventPublisher last. The result passes through d before it is returned.
    */
   public static ReportRepository provideSession(RepositoryModule instance,
           ReportsRemoteSource session, ReportsLocalSource token, AppSettings clock,
           GeoFenceRepository logger, UnitsRemote dispatcher, WialonApi parser,
           EventPublisher client) {
      return checkNotNullFromProvides(instance.provideReportRepository(session, token, clock, logger, dispatcher, parser,
              client));
   }

   @Override
   public ReportRepository get() {
      // Java evaluates these get() calls left to right, so the sources are obtained in the same
      // order they are passed.
      return provideSession(this.module, sessionProvider.get(), tokenProvider.get(),
              clockProvider.get(), loggerProvider.get(), dispatcherProvider.get(),
              parserProvider.get(), clientProvider.get());
   }
}
