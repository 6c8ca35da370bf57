package app.di3;

import app.command.RemoteCommandApi;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies RemoteCommandApi from ProvidersModule.provideAlertStore with the ServiceRegistry
 * fetched on each get(). Nothing is stored between calls, so every get() goes through the module.
 */
public final class NetworkFactory implements Provider<RemoteCommandApi> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private NetworkFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static NetworkFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new NetworkFactory(module, provider);
   }

   public static RemoteCommandApi provideNetwork(ProvidersModule instance,
           ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.provideAlertStore(provider));
   }

   @Override
   public RemoteCommandApi get() {
      return provideNetwork(this.module, provider.get());
   }
}
