package app.di3;

import android.content.Context;
import app.event.EventPublisher;
import app.gateway.UnitStreamsStore;
import app.monitoring.AppSettings;
import app.settings3.AppSettingsLocal;
import app.units.UnitsRemote;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies UnitStreamsStore from RepositoryModule.provideTrackingRepository. Go by the field
 * types: clockProvider holds AppSettings, loggerProvider AppSettingsLocal, storageProvider
 * EventPublisher and encoderProvider UnitsRemote.
 */
public final class NotificationFactory implements c_2<UnitStreamsStore> {
   private final RepositoryModule module;

   private final c_2<Context> contextProvider;

   private final c_2<AppSettings> clockProvider;

   private final c_2<AppSettingsLocal> loggerProvider;

   private final c_2<EventPublisher> storageProvider;

   private final c_2<UnitsRemote> encoderProvider;

   private NotificationFactory(RepositoryModule module, c_2<Context> contextProvider,
           c_2<AppSettings> clockProvider, c_2<AppSettingsLocal> loggerProvider,
           c_2<EventPublisher> storageProvider, c_2<UnitsRemote> encoderProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
      this.clockProvider = clockProvider;
      this.loggerProvider = loggerProvider;
      this.storageProvider = storageProvider;
      this.encoderProvider = encoderProvider;
   }

   public static NotificationFactory create(RepositoryModule module,
           c_2<Context> contextProvider, c_2<AppSettings> clockProvider,
           c_2<AppSettingsLocal> loggerProvider, c_2<EventPublisher> storageProvider,
           c_2<UnitsRemote> encoderProvider) {
      return new NotificationFactory(module, contextProvider, clockProvider, loggerProvider,
              storageProvider, encoderProvider);
   }

   /**
    * The Context goes first and the UnitsRemote last, matching the module method's parameters. The
    * result passes through d.
    */
   public static UnitStreamsStore provideNotification(RepositoryModule instance, Context context,
           AppSettings clock, AppSettingsLocal logger, EventPublisher storage,
           UnitsRemote encoder) {
      return d(instance.provideTrackingRepository(context, clock, logger, storage, encoder));
   }

   @Override
   public UnitStreamsStore get() {
      // The five get() calls run left to right, so the Context is obtained before the others.
      return provideNotification(this.module, contextProvider.get(), clockProvider.get(),
              loggerProvider.get(), storageProvider.get(), encoderProvider.get());
   }
}
