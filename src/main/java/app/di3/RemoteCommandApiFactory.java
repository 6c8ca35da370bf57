package app.di3;

import app.command.RemoteCommandApi;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies RemoteCommandApi from ProvidersModule.provideRemoteCommandApi with the ServiceRegistry
 * fetched on each get(). Nothing is stored between calls, so every get() goes through the module.
 */
public final class RemoteCommandApiFactory implements Provider<RemoteCommandApi> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private RemoteCommandApiFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static RemoteCommandApiFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new RemoteCommandApiFactory(module, provider);
   }

   public static RemoteCommandApi provideRemoteCommandApi(ProvidersModule instance,
           ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.provideRemoteCommandApi(provider));
   }

   @Override
   public RemoteCommandApi get() {
      return provideRemoteCommandApi(this.module, provider.get());
   }
}
