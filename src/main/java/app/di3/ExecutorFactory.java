package app.di3;

import app.driver2.DriverRemote;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies DriverRemote from ProvidersModule.provideRouteStore, passing the ServiceRegistry
 * fetched on each get(). No instance is kept, so every call reaches the module.
 */
public final class ExecutorFactory implements Provider<DriverRemote> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private ExecutorFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ExecutorFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new ExecutorFactory(module, provider);
   }

   public static DriverRemote provideExecutor(ProvidersModule instance, ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.provideRouteStore(provider));
   }

   @Override
   public DriverRemote get() {
      return provideExecutor(this.module, provider.get());
   }
}
