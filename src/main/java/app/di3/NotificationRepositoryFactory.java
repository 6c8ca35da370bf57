/*
 * Produces a NotificationRepository by resolving six dependency providers and passing their
 * values, with the stored RepositoryModule, to provideNotificationRepository. The lifecycle is
 * create, then get(). get() funnels through the static method, which callers holding ready values
 * can also use directly. All fields are final and set once, so an instance carries no mutable
 * state.
 */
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
 * dependencies.
 */
public final class NotificationRepositoryFactory implements Provider<NotificationRepository> {
   private final RepositoryModule module;

   /**
    * This field and the five provider fields that follow are held unresolved. None of them is
    * called before get(), so constructing the factory does not build any dependency.
    */
   private final Provider<NotificationService> notificationServiceProvider;

   private final Provider<WialonApi> wialonApiProvider;

   private final Provider<AppSettings> appSettingsProvider;

   private final Provider<AppSettingsLocal> appSettingsLocalProvider;

   private final Provider<NotificationStore> notificationStoreProvider;

   private final Provider<EventPublisher> eventPublisherProvider;

   /**
    * Only assigns fields. A null provider is not detected until the get() that calls it, which
    * throws NullPointerException.
    */
   private NotificationRepositoryFactory(RepositoryModule module, Provider<NotificationService> notificationServiceProvider,
           Provider<WialonApi> wialonApiProvider, Provider<AppSettings> appSettingsProvider,
           Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<NotificationStore> notificationStoreProvider,
           Provider<EventPublisher> eventPublisherProvider) {
      this.module = module;
      this.notificationServiceProvider = notificationServiceProvider;
      this.wialonApiProvider = wialonApiProvider;
      this.appSettingsProvider = appSettingsProvider;
      this.appSettingsLocalProvider = appSettingsLocalProvider;
      this.notificationStoreProvider = notificationStoreProvider;
      this.eventPublisherProvider = eventPublisherProvider;
   }

   /**
    * Static entry point in place of the private constructor. Its arguments pass through
    * positionally, and because each provider has a distinct type argument, a swapped pair fails to
    * compile.
    */
   public static NotificationRepositoryFactory create(RepositoryModule module, Provider<NotificationService> notificationServiceProvider,
           Provider<WialonApi> wialonApiProvider, Provider<AppSettings> appSettingsProvider,
           Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<NotificationStore> notificationStoreProvider,
           Provider<EventPublisher> eventPublisherProvider) {
      return new NotificationRepositoryFactory(module, notificationServiceProvider, wialonApiProvider, appSettingsProvider,
              appSettingsLocalProvider, notificationStoreProvider, eventPublisherProvider);
   }

   /**
    * Arguments reach the module in the order declared, notificationService through
    * eventPublisher. The result passes through d.
    */
   public static NotificationRepository provideNotificationRepository(RepositoryModule instance,
           NotificationService notificationService, WialonApi wialonApi, AppSettings appSettings,
           AppSettingsLocal appSettingsLocal, NotificationStore notificationStore, EventPublisher eventPublisher) {
      // checkNotNullFromProvides throws NullPointerException if provideNotificationRepository
      // returns null and otherwise returns the same reference. Null never reaches a caller.
      return checkNotNullFromProvides(instance.provideNotificationRepository(notificationService, wialonApi, appSettings, appSettingsLocal, notificationStore,
              eventPublisher));
   }

   /**
    * If any provider throws, the exception escapes before the module is invoked. The providers
    * after the failing one are not called on that attempt.
    */
   @Override
   public NotificationRepository get() {
      // The six get() calls run left to right, so the NotificationService is obtained first and
      // the EventPublisher last.
      return provideNotificationRepository(this.module, notificationServiceProvider.get(), wialonApiProvider.get(),
              appSettingsProvider.get(), appSettingsLocalProvider.get(), notificationStoreProvider.get(),
              eventPublisherProvider.get());
   }
}
