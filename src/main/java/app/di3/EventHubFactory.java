/*
 * Produces EventHub straight from FactoryModule with no inputs. get() delegates to the static
 * provideEventHub, which null-checks the module's result.
 */
package app.di3;

import app.event.EventHub;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies EventHub from FactoryModule.provideEventHub. With no dependencies, get()
 * uses only the stored module.
 */
public final class EventHubFactory implements Provider<EventHub> {
   private final FactoryModule module;

   private EventHubFactory(FactoryModule module) {
      this.module = module;
   }

   public static EventHubFactory create(FactoryModule module) {
      return new EventHubFactory(module);
   }

   public static EventHub provideEventHub(FactoryModule instance) {
      // Throws NullPointerException if the module returns null. Nothing is cached here, so whether
      // calls share one EventHub depends on FactoryModule.
      return checkNotNullFromProvides(instance.provideEventHub());
   }

   @Override
   public EventHub get() {
      return provideEventHub(this.module);
   }
}
