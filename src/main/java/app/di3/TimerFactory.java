package app.di3;

import app.event.EventPublisher;
import app.gateway.UserMessageRepository;
import app.usermessages2.UserMessagesLocal;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies UserMessageRepository from RepositoryModule.provideUserMessagesRepository.
 */
public final class TimerFactory implements Provider<UserMessageRepository> {
   private final RepositoryModule module;

   private final Provider<UserMessagesLocal> userMessagesLocalProvider;

   private final Provider<EventPublisher> eventPublisherProvider;

   private TimerFactory(RepositoryModule module, Provider<UserMessagesLocal> userMessagesLocalProvider,
           Provider<EventPublisher> eventPublisherProvider) {
      this.module = module;
      this.userMessagesLocalProvider = userMessagesLocalProvider;
      this.eventPublisherProvider = eventPublisherProvider;
   }

   public static TimerFactory create(RepositoryModule module,
           Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<EventPublisher> eventPublisherProvider) {
      return new TimerFactory(module, userMessagesLocalProvider, eventPublisherProvider);
   }

   /**
    * The local messages source goes first and the EventPublisher second. The result passes through
    * d.
    */
   public static UserMessageRepository provideTimer(RepositoryModule instance,
           UserMessagesLocal userMessagesLocal, EventPublisher eventPublisher) {
      return checkNotNullFromProvides(instance.provideUserMessagesRepository(userMessagesLocal, eventPublisher));
   }

   @Override
   public UserMessageRepository get() {
      return provideTimer(this.module, userMessagesLocalProvider.get(), eventPublisherProvider.get());
   }
}
