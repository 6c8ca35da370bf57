package app.di3;

import app.event.EventHub;
import app.event.EventPublisher;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies EventPublisher from FactoryModule.provideEventPublisher, fed with the EventHub fetched
 * on each get(). The factory keeps no built value.
 */
public final class EncoderFactory implements Provider<EventPublisher> {
   private final FactoryModule module;

   private final Provider<EventHub> provider;

   private EncoderFactory(FactoryModule module, Provider<EventHub> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static EncoderFactory create(FactoryModule module, Provider<EventHub> provider) {
      return new EncoderFactory(module, provider);
   }

   public static EventPublisher provideEncoder(FactoryModule instance, EventHub provider) {
      return checkNotNullFromProvides(instance.provideEventPublisher(provider));
   }

   @Override
   public EventPublisher get() {
      return provideEncoder(this.module, provider.get());
   }
}
