package app.di3;

import app.event.EventPublisher;
import app.gateway.ReportRepository;
import app.geofence2.GeoFenceRepository;
import app.monitoring.AppSettings;
import app.reports2.ReportsLocalSource;
import app.reports2.ReportsRemoteSource;
import app.sync2.WialonApi;
import app.units.UnitsRemote;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies ReportRepository from RepositoryModule.provideReportRepository with seven dependencies.
 * Field names do not match their types: tokenProvider holds ReportsLocalSource, clockProvider
 * AppSettings, loggerProvider GeoFenceRepository, dispatcherProvider UnitsRemote and
 * clientProvider EventPublisher.
 */
public final class SessionFactory implements c_2<ReportRepository> {
   private final RepositoryModule module;

   private final c_2<ReportsRemoteSource> sessionProvider;

   private final c_2<ReportsLocalSource> tokenProvider;

   private final c_2<AppSettings> clockProvider;

   private final c_2<GeoFenceRepository> loggerProvider;

   private final c_2<UnitsRemote> dispatcherProvider;

   private final c_2<WialonApi> parserProvider;

   private final c_2<EventPublisher> clientProvider;

   private SessionFactory(RepositoryModule module, c_2<ReportsRemoteSource> sessionProvider,
           c_2<ReportsLocalSource> tokenProvider, c_2<AppSettings> clockProvider,
           c_2<GeoFenceRepository> loggerProvider, c_2<UnitsRemote> dispatcherProvider,
           c_2<WialonApi> parserProvider, c_2<EventPublisher> clientProvider) {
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
           c_2<ReportsRemoteSource> sessionProvider,
           c_2<ReportsLocalSource> tokenProvider, c_2<AppSettings> clockProvider,
           c_2<GeoFenceRepository> loggerProvider, c_2<UnitsRemote> dispatcherProvider,
           c_2<WialonApi> parserProvider, c_2<EventPublisher> clientProvider) {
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
      return d(instance.provideReportRepository(session, token, clock, logger, dispatcher, parser,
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
