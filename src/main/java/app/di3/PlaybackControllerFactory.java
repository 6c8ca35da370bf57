/*
 * Produces a PlaybackController by resolving five providers and passing their values, with the
 * stored RepositoryModule, to providePlaybackController. Callers use create, then get(). get()
 * funnels through the static method, which also serves callers that already hold the values. All
 * references are final and set once, and nothing the module returns is kept.
 */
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
 * Supplies the PlaybackController from RepositoryModule.providePlaybackController.
 */
public final class PlaybackControllerFactory implements Provider<PlaybackController> {
   private final RepositoryModule module;

   /**
    * This field and the four provider fields after it are not called until get(). Creating the
    * factory therefore does not need any of these dependencies to be ready.
    */
   private final Provider<Context> contextProvider;

   private final Provider<AppSettings> appSettingsProvider;

   private final Provider<AppSettingsLocal> appSettingsLocalProvider;

   private final Provider<EventPublisher> eventPublisherProvider;

   private final Provider<UnitsRemote> unitsRemoteProvider;

   /**
    * Assigns fields without checks. A null provider shows up only as a NullPointerException during
    * get().
    */
   private PlaybackControllerFactory(RepositoryModule module, Provider<Context> contextProvider,
           Provider<AppSettings> appSettingsProvider, Provider<AppSettingsLocal> appSettingsLocalProvider,
           Provider<EventPublisher> eventPublisherProvider, Provider<UnitsRemote> unitsRemoteProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
      this.appSettingsProvider = appSettingsProvider;
      this.appSettingsLocalProvider = appSettingsLocalProvider;
      this.eventPublisherProvider = eventPublisherProvider;
      this.unitsRemoteProvider = unitsRemoteProvider;
   }

   /**
    * Forwards its arguments positionally to the private constructor. The distinct provider type
    * arguments make a swapped pair a compile error rather than a miswiring.
    */
   public static PlaybackControllerFactory create(RepositoryModule module,
           Provider<Context> contextProvider, Provider<AppSettings> appSettingsProvider,
           Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<EventPublisher> eventPublisherProvider,
           Provider<UnitsRemote> unitsRemoteProvider) {
      return new PlaybackControllerFactory(module, contextProvider, appSettingsProvider, appSettingsLocalProvider,
              eventPublisherProvider, unitsRemoteProvider);
   }

   /**
    * The Context goes first and the UnitsRemote last, matching the module method's parameters. The
    * result passes through d.
    */
   public static PlaybackController providePlaybackController(RepositoryModule instance, Context context,
           AppSettings appSettings, AppSettingsLocal appSettingsLocal, EventPublisher eventPublisher,
           UnitsRemote unitsRemote) {
      // checkNotNullFromProvides throws NullPointerException if the module returns null. Otherwise
      // it hands back the same controller.
      return checkNotNullFromProvides(instance.providePlaybackController(context, appSettings, appSettingsLocal, eventPublisher, unitsRemote));
   }

   /**
    * An exception from any provider escapes before the module method runs, and the providers after
    * the failing one are not called.
    */
   @Override
   public PlaybackController get() {
      // The five get() calls run left to right, so the Context is obtained before the others.
      return providePlaybackController(this.module, contextProvider.get(), appSettingsProvider.get(),
              appSettingsLocalProvider.get(), eventPublisherProvider.get(), unitsRemoteProvider.get());
   }
}
