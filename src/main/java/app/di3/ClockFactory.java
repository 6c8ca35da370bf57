/*
 * Supplies an ExpirationRemoteSource by handing a ServiceRegistry, read from a provider on each
 * get call, to the ProvidersModule's provideNotificationStore. The static provideClock holds that
 * step, so get and callers without a factory instance take the same path.
 */
package app.di3;

import app.expiration2.ExpirationRemoteSource;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class ClockFactory implements Provider<ExpirationRemoteSource> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private ClockFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ClockFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new ClockFactory(module, provider);
   }

   public static ExpirationRemoteSource provideClock(ProvidersModule instance,
           ServiceRegistry provider) {
      // Throws NullPointerException if the module method returns null, so no caller ever receives
      // null from here.
      return checkNotNullFromProvides(instance.provideNotificationStore(provider));
   }

   @Override
   public ExpirationRemoteSource get() {
      return provideClock(this.module, provider.get());
   }
}
