package app.di3;

import app.event.EventHub;
import app.event.EventSubscriber;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies EventSubscriber from FactoryModule.provideEventSubscriber, fed with the EventHub
 * fetched on each get(). The factory keeps no built instance.
 */
public final class DecoderFactory implements c_2<EventSubscriber> {
   private final FactoryModule module;

   private final c_2<EventHub> provider;

   private DecoderFactory(FactoryModule module, c_2<EventHub> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static DecoderFactory create(FactoryModule module, c_2<EventHub> provider) {
      return new DecoderFactory(module, provider);
   }

   public static EventSubscriber provideDecoder(FactoryModule instance, EventHub provider) {
      return d(instance.provideEventSubscriber(provider));
   }

   @Override
   public EventSubscriber get() {
      return provideDecoder(this.module, provider.get());
   }
}
