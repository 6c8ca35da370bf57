package app.di3;

import app.driver2.DriverRemote;
import remote.client.ServiceRegistry;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies DriverRemote from ProvidersModule.provideRouteStore, passing the ServiceRegistry
 * fetched on each get(). No instance is kept, so every call reaches the module.
 */
public final class ExecutorFactory implements c_2<DriverRemote> {
   private final ProvidersModule module;

   private final c_2<ServiceRegistry> provider;

   private ExecutorFactory(ProvidersModule module, c_2<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ExecutorFactory create(ProvidersModule module, c_2<ServiceRegistry> provider) {
      return new ExecutorFactory(module, provider);
   }

   public static DriverRemote provideExecutor(ProvidersModule instance, ServiceRegistry provider) {
      return d(instance.provideRouteStore(provider));
   }

   @Override
   public DriverRemote get() {
      return provideExecutor(this.module, provider.get());
   }
}
