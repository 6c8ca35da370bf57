/*
 * Builds UnitsRemote through ProvidersModule.provideUnitsRemote from the ServiceRegistry that its
 * provider yields.
 */
package app.di3;

import app.units.UnitsRemote;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies UnitsRemote from ProvidersModule.provideUnitsRemote, fed with the ServiceRegistry
 * obtained on each get(). No result is kept between calls.
 */
public final class UnitsRemoteFactory implements Provider<UnitsRemote> {
   private final ProvidersModule module;

   /**
    * Yields the ServiceRegistry. In the static method, the parameter with this same name is the
    * registry value itself, not a Provider.
    */
   private final Provider<ServiceRegistry> provider;

   private UnitsRemoteFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static UnitsRemoteFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new UnitsRemoteFactory(module, provider);
   }

   public static UnitsRemote provideUnitsRemote(ProvidersModule instance, ServiceRegistry provider) {
      // checkNotNullFromProvides makes a null from the module a NullPointerException instead of a
      // null return.
      return checkNotNullFromProvides(instance.provideUnitsRemote(provider));
   }

   @Override
   public UnitsRemote get() {
      return provideUnitsRemote(this.module, provider.get());
   }
}
