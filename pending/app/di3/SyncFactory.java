package app.di3;

import action.NotificationService;
import action.NotificationStore;
import app.event.EventPublisher;
import app.gateway.NotificationRepository;
import app.monitoring.AppSettings;
import app.settings3.AppSettingsLocal;
import app.sync2.WialonApi;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies NotificationRepository from RepositoryModule.provideNotificationRepository with six
 * dependencies. Go by the field types, not the names: repositoryProvider holds AppSettings,
 * sessionProvider AppSettingsLocal, loggerProvider NotificationStore and clockProvider
 * EventPublisher.
 */
public final class SyncFactory implements c_2<NotificationRepository> {
   private final RepositoryModule module;

   private final c_2<NotificationService> syncProvider;

   private final c_2<WialonApi> parserProvider;

   private final c_2<AppSettings> repositoryProvider;

   private final c_2<AppSettingsLocal> sessionProvider;

   private final c_2<NotificationStore> loggerProvider;

   private final c_2<EventPublisher> clockProvider;

   private SyncFactory(RepositoryModule module, c_2<NotificationService> syncProvider,
           c_2<WialonApi> parserProvider, c_2<AppSettings> repositoryProvider,
           c_2<AppSettingsLocal> sessionProvider, c_2<NotificationStore> loggerProvider,
           c_2<EventPublisher> clockProvider) {
      this.module = module;
      this.syncProvider = syncProvider;
      this.parserProvider = parserProvider;
      this.repositoryProvider = repositoryProvider;
      this.sessionProvider = sessionProvider;
      this.loggerProvider = loggerProvider;
      this.clockProvider = clockProvider;
   }

   public static SyncFactory create(RepositoryModule module, c_2<NotificationService> syncProvider,
           c_2<WialonApi> parserProvider, c_2<AppSettings> repositoryProvider,
           c_2<AppSettingsLocal> sessionProvider, c_2<NotificationStore> loggerProvider,
           c_2<EventPublisher> clockProvider) {
      return new SyncFactory(module, syncProvider, parserProvider, repositoryProvider,
              sessionProvider, loggerProvider, clockProvider);
   }

   /**
    * Arguments reach the module in the order declared, sync through clock. The result passes
    * through d.
    */
   public static NotificationRepository provideSync(RepositoryModule instance,
           NotificationService sync, WialonApi parser, AppSettings repository,
           AppSettingsLocal session, NotificationStore logger, EventPublisher clock) {
      return d(instance.provideNotificationRepository(sync, parser, repository, session, logger,
              clock));
   }

   @Override
   public NotificationRepository get() {
      // The six get() calls run left to right, so the NotificationService is obtained first and
      // the EventPublisher last.
      return provideSync(this.module, syncProvider.get(), parserProvider.get(),
              repositoryProvider.get(), sessionProvider.get(), loggerProvider.get(),
              clockProvider.get());
   }
}
