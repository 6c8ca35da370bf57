package app.di3;

import android.content.Context;
import app.event.EventPublisher;
import app.gateway.PlaybackController;
import app.monitoring.AppSettings;
import app.settings3.AppSettingsLocal;
import app.units.UnitsRemote;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies the PlaybackController (UnitStreamsStore) from RepositoryModule.provideTrackingRepository. Go by the field
 * types: clockProvider holds AppSettings, loggerProvider AppSettingsLocal, storageProvider
 * EventPublisher and encoderProvider UnitsRemote.
 */
public final class NotificationFactory implements Provider<PlaybackController> {
   private final RepositoryModule module;

   private final Provider<Context> contextProvider;

   private final Provider<AppSettings> clockProvider;

   private final Provider<AppSettingsLocal> loggerProvider;

   private final Provider<EventPublisher> storageProvider;

   private final Provider<UnitsRemote> encoderProvider;

   private NotificationFactory(RepositoryModule module, Provider<Context> contextProvider,
           Provider<AppSettings> clockProvider, Provider<AppSettingsLocal> loggerProvider,
           Provider<EventPublisher> storageProvider, Provider<UnitsRemote> encoderProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
      this.clockProvider = clockProvider;
      this.loggerProvider = loggerProvider;
      this.storageProvider = storageProvider;
      this.encoderProvider = encoderProvider;
   }

   public static NotificationFactory create(RepositoryModule module,
           Provider<Context> contextProvider, Provider<AppSettings> clockProvider,
           Provider<AppSettingsLocal> loggerProvider, Provider<EventPublisher> storageProvider,
           Provider<UnitsRemote> encoderProvider) {
      return new NotificationFactory(module, contextProvider, clockProvider, loggerProvider,
              storageProvider, encoderProvider);
   }

   /**
    * The Context goes first and the UnitsRemote last, matching the module method's parameters. The
    * result passes through d.
    */
   public static PlaybackController provideNotification(RepositoryModule instance, Context context,
           AppSettings clock, AppSettingsLocal logger, EventPublisher storage,
           UnitsRemote encoder) {
      return checkNotNullFromProvides(instance.provideTrackingRepository(context, clock, logger, storage, encoder));
   }

   @Override
   public PlaybackController get() {
      // The five get() calls run left to right, so the Context is obtained before the others.
      return provideNotification(this.module, contextProvider.get(), clockProvider.get(),
              loggerProvider.get(), storageProvider.get(), encoderProvider.get());
   }
}
