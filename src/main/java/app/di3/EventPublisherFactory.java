/*
 * Produces EventPublisher from an EventHub. get() resolves the hub, then provideEventPublisher
 * passes it to FactoryModule and null-checks the result.
 */
package app.di3;

import app.event.EventHub;
import app.event.EventPublisher;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies EventPublisher from FactoryModule.provideEventPublisher, fed with the EventHub fetched
 * on each get(). The factory keeps no built value.
 */
public final class EventPublisherFactory implements Provider<EventPublisher> {
   private final FactoryModule module;

   /**
    * Whether this and other consumers of EventHub get the same hub depends on the provider passed
    * to create(), not on this class.
    */
   private final Provider<EventHub> provider;

   private EventPublisherFactory(FactoryModule module, Provider<EventHub> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static EventPublisherFactory create(FactoryModule module, Provider<EventHub> provider) {
      return new EventPublisherFactory(module, provider);
   }

   public static EventPublisher provideEventPublisher(FactoryModule instance, EventHub provider) {
      // A null from the module raises NullPointerException instead of being returned.
      return checkNotNullFromProvides(instance.provideEventPublisher(provider));
   }

   @Override
   public EventPublisher get() {
      return provideEventPublisher(this.module, provider.get());
   }
}
