package app.di3;

import app.event.EventPublisher;
import app.gateway.UserMessageRepository;
import app.usermessages2.UserMessagesLocal;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies UserMessageRepository from RepositoryModule.provideUserMessagesRepository.
 * timerProvider holds UserMessagesLocal and clockProvider EventPublisher, whatever their names
 * suggest.
 */
public final class TimerFactory implements c_2<UserMessageRepository> {
   private final RepositoryModule module;

   private final c_2<UserMessagesLocal> timerProvider;

   private final c_2<EventPublisher> clockProvider;

   private TimerFactory(RepositoryModule module, c_2<UserMessagesLocal> timerProvider,
           c_2<EventPublisher> clockProvider) {
      this.module = module;
      this.timerProvider = timerProvider;
      this.clockProvider = clockProvider;
   }

   public static TimerFactory create(RepositoryModule module,
           c_2<UserMessagesLocal> timerProvider, c_2<EventPublisher> clockProvider) {
      return new TimerFactory(module, timerProvider, clockProvider);
   }

   /**
    * The local messages source goes first and the EventPublisher second. The result passes through
    * d.
    */
   public static UserMessageRepository provideTimer(RepositoryModule instance,
           UserMessagesLocal timer, EventPublisher clock) {
      return d(instance.provideUserMessagesRepository(timer, clock));
   }

   @Override
   public UserMessageRepository get() {
      return provideTimer(this.module, timerProvider.get(), clockProvider.get());
   }
}
