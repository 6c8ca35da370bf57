/*
 * Produces EventSubscriber from an EventHub. get() resolves the hub, and provideEventSubscriber
 * hands it to FactoryModule and null-checks the result.
 */
package app.di3;

import app.event.EventHub;
import app.event.EventSubscriber;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies EventSubscriber from FactoryModule.provideEventSubscriber, fed with the EventHub
 * fetched on each get(). The factory keeps no built instance.
 */
public final class EventSubscriberFactory implements Provider<EventSubscriber> {
   private final FactoryModule module;

   /**
    * Queried once per get(). A throw here stops the call before the module is reached.
    */
   private final Provider<EventHub> provider;

   private EventSubscriberFactory(FactoryModule module, Provider<EventHub> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static EventSubscriberFactory create(FactoryModule module, Provider<EventHub> provider) {
      return new EventSubscriberFactory(module, provider);
   }

   public static EventSubscriber provideEventSubscriber(FactoryModule instance, EventHub provider) {
      // If the module returns null, NullPointerException is thrown rather than passing null on.
      return checkNotNullFromProvides(instance.provideEventSubscriber(provider));
   }

   @Override
   public EventSubscriber get() {
      return provideEventSubscriber(this.module, provider.get());
   }
}
