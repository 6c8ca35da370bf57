package app.di3;

import app.event.EventHub;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies EventHub from FactoryModule.provideEventSubscriberFactory. With no dependencies, get()
 * uses only the stored module.
 */
public final class StorageFactory implements c_2<EventHub> {
   private final FactoryModule module;

   private StorageFactory(FactoryModule module) {
      this.module = module;
   }

   public static StorageFactory create(FactoryModule module) {
      return new StorageFactory(module);
   }

   public static EventHub provideStorage(FactoryModule instance) {
      return d(instance.provideEventSubscriberFactory());
   }

   @Override
   public EventHub get() {
      return provideStorage(this.module);
   }
}
