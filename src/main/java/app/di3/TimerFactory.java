package app.di3;

import app.event.EventPublisher;
import app.gateway.UserMessageRepository;
import app.usermessages2.UserMessagesLocal;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies UserMessageRepository from RepositoryModule.provideUserMessagesRepository.
 * timerProvider holds UserMessagesLocal and clockProvider EventPublisher, whatever their names
 * suggest.
 */
public final class TimerFactory implements Provider<UserMessageRepository> {
   private final RepositoryModule module;

   private final Provider<UserMessagesLocal> timerProvider;

   private final Provider<EventPublisher> clockProvider;

   private TimerFactory(RepositoryModule module, Provider<UserMessagesLocal> timerProvider,
           Provider<EventPublisher> clockProvider) {
      this.module = module;
      this.timerProvider = timerProvider;
      this.clockProvider = clockProvider;
   }

   public static TimerFactory create(RepositoryModule module,
           Provider<UserMessagesLocal> timerProvider, Provider<EventPublisher> clockProvider) {
      return new TimerFactory(module, timerProvider, clockProvider);
   }

   /**
    * The local messages source goes first and the EventPublisher second. The result passes through
    * d.
    */
   public static UserMessageRepository provideTimer(RepositoryModule instance,
           UserMessagesLocal timer, EventPublisher clock) {
      return checkNotNullFromProvides(instance.provideUserMessagesRepository(timer, clock));
   }

   @Override
   public UserMessageRepository get() {
      return provideTimer(this.module, timerProvider.get(), clockProvider.get());
   }
}
