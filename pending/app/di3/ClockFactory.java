package app.di3;

import app.expiration2.ExpirationRemoteSource;
import remote.client.ServiceRegistry;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies ExpirationRemoteSource from ProvidersModule.provideNotificationStore, passing the
 * ServiceRegistry fetched on each get(). No instance is kept between calls, so each call reaches
 * the module.
 */
public final class ClockFactory implements c_2<ExpirationRemoteSource> {
   private final ProvidersModule module;

   private final c_2<ServiceRegistry> provider;

   private ClockFactory(ProvidersModule module, c_2<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ClockFactory create(ProvidersModule module, c_2<ServiceRegistry> provider) {
      return new ClockFactory(module, provider);
   }

   public static ExpirationRemoteSource provideClock(ProvidersModule instance,
           ServiceRegistry provider) {
      return d(instance.provideNotificationStore(provider));
   }

   @Override
   public ExpirationRemoteSource get() {
      return provideClock(this.module, provider.get());
   }
}
