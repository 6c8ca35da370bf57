/*
 * Produces DriverRemote from a ServiceRegistry. The registry is resolved in get(), and the static
 * provideDriverRemote passes it to ProvidersModule and null-checks the result.
 */
package app.di3;

import app.driver2.DriverRemote;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies DriverRemote from ProvidersModule.provideDriverRemote, passing the ServiceRegistry
 * fetched on each get(). No instance is kept, so every call reaches the module.
 */
public final class DriverRemoteFactory implements Provider<DriverRemote> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private DriverRemoteFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   /**
    * Stores the providers without querying them, so no ServiceRegistry is resolved until get()
    * runs.
    */
   public static DriverRemoteFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new DriverRemoteFactory(module, provider);
   }

   public static DriverRemote provideDriverRemote(ProvidersModule instance, ServiceRegistry provider) {
      // A null from the module becomes a NullPointerException here.
      return checkNotNullFromProvides(instance.provideDriverRemote(provider));
   }

   @Override
   public DriverRemote get() {
      return provideDriverRemote(this.module, provider.get());
   }
}
