package app.di3;

import app.command.RemoteCommandApi;
import remote.client.ServiceRegistry;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies RemoteCommandApi from ProvidersModule.provideAlertStore with the ServiceRegistry
 * fetched on each get(). Nothing is stored between calls, so every get() goes through the module.
 */
public final class NetworkFactory implements c_2<RemoteCommandApi> {
   private final ProvidersModule module;

   private final c_2<ServiceRegistry> provider;

   private NetworkFactory(ProvidersModule module, c_2<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static NetworkFactory create(ProvidersModule module, c_2<ServiceRegistry> provider) {
      return new NetworkFactory(module, provider);
   }

   public static RemoteCommandApi provideNetwork(ProvidersModule instance,
           ServiceRegistry provider) {
      return d(instance.provideAlertStore(provider));
   }

   @Override
   public RemoteCommandApi get() {
      return provideNetwork(this.module, provider.get());
   }
}
