package app.di3;

import app.event.EventHub;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies EventHub from FactoryModule.provideEventSubscriberFactory. With no dependencies, get()
 * uses only the stored module.
 */
public final class StorageFactory implements Provider<EventHub> {
   private final FactoryModule module;

   private StorageFactory(FactoryModule module) {
      this.module = module;
   }

   public static StorageFactory create(FactoryModule module) {
      return new StorageFactory(module);
   }

   public static EventHub provideStorage(FactoryModule instance) {
      return checkNotNullFromProvides(instance.provideEventSubscriberFactory());
   }

   @Override
   public EventHub get() {
      return provideStorage(this.module);
   }
}
