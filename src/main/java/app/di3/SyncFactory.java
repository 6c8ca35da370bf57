package app.di3;

import action.NotificationService;
import action.NotificationStore;
import app.event.EventPublisher;
import app.gateway.NotificationRepository;
import app.monitoring.AppSettings;
import app.settings3.AppSettingsLocal;
import app.sync2.WialonApi;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies NotificationRepository from RepositoryModule.provideNotificationRepository with six
 * dependencies. Go by the field types, not the names: repositoryProvider holds AppSettings,
 * sessionProvider AppSettingsLocal, loggerProvider NotificationStore and clockProvider
 * EventPublisher.
 */
public final class SyncFactory implements Provider<NotificationRepository> {
   private final RepositoryModule module;

   private final Provider<NotificationService> syncProvider;

   private final Provider<WialonApi> parserProvider;

   private final Provider<AppSettings> repositoryProvider;

   private final Provider<AppSettingsLocal> sessionProvider;

   private final Provider<NotificationStore> loggerProvider;

   private final Provider<EventPublisher> clockProvider;

   private SyncFactory(RepositoryModule module, Provider<NotificationService> syncProvider,
           Provider<WialonApi> parserProvider, Provider<AppSettings> repositoryProvider,
           Provider<AppSettingsLocal> sessionProvider, Provider<NotificationStore> loggerProvider,
           Provider<EventPublisher> clockProvider) {
      this.module = module;
      this.syncProvider = syncProvider;
      this.parserProvider = parserProvider;
      this.repositoryProvider = repositoryProvider;
      this.sessionProvider = sessionProvider;
      this.loggerProvider = loggerProvider;
      this.clockProvider = clockProvider;
   }

   public static SyncFactory create(RepositoryModule module, Provider<NotificationService> syncProvider,
           Provider<WialonApi> parserProvider, Provider<AppSettings> repositoryProvider,
           Provider<AppSettingsLocal> sessionProvider, Provider<NotificationStore> loggerProvider,
           Provider<EventPublisher> clockProvider) {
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
      return checkNotNullFromProvides(instance.provideNotificationRepository(sync, parser, repository, session, logger,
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
