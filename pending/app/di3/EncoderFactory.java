package app.di3;

import app.event.EventHub;
import app.event.EventPublisher;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies EventPublisher from FactoryModule.provideEventPublisher, fed with the EventHub fetched
 * on each get(). The factory keeps no built value.
 */
public final class EncoderFactory implements c_2<EventPublisher> {
   private final FactoryModule module;

   private final c_2<EventHub> provider;

   private EncoderFactory(FactoryModule module, c_2<EventHub> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static EncoderFactory create(FactoryModule module, c_2<EventHub> provider) {
      return new EncoderFactory(module, provider);
   }

   public static EventPublisher provideEncoder(FactoryModule instance, EventHub provider) {
      return d(instance.provideEventPublisher(provider));
   }

   @Override
   public EventPublisher get() {
      return provideEncoder(this.module, provider.get());
   }
}
