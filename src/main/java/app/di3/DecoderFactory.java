package app.di3;

import app.event.EventHub;
import app.event.EventSubscriber;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies EventSubscriber from FactoryModule.provideEventSubscriber, fed with the EventHub
 * fetched on each get(). The factory keeps no built instance.
 */
public final class DecoderFactory implements Provider<EventSubscriber> {
   private final FactoryModule module;

   private final Provider<EventHub> provider;

   private DecoderFactory(FactoryModule module, Provider<EventHub> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static DecoderFactory create(FactoryModule module, Provider<EventHub> provider) {
      return new DecoderFactory(module, provider);
   }

   public static EventSubscriber provideDecoder(FactoryModule instance, EventHub provider) {
      return checkNotNullFromProvides(instance.provideEventSubscriber(provider));
   }

   @Override
   public EventSubscriber get() {
      return provideDecoder(this.module, provider.get());
   }
}
