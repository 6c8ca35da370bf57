/*
 * Supplies UserMessageRepository by fetching the local user messages store and the EventPublisher
 * on each get() and passing both to RepositoryModule.provideUserMessagesRepository. create() only
 * captures the module and the two providers. No value is built or cached by this class.
 */
package app.di3;

import app.event.EventPublisher;
import app.gateway.UserMessageRepository;
import app.usermessages2.UserMessagesLocal;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies UserMessageRepository from RepositoryModule.provideUserMessagesRepository.
 */
public final class UserMessageRepositoryFactory implements Provider<UserMessageRepository> {
   private final RepositoryModule module;

   private final Provider<UserMessagesLocal> userMessagesLocalProvider;

   private final Provider<EventPublisher> eventPublisherProvider;

   private UserMessageRepositoryFactory(RepositoryModule module, Provider<UserMessagesLocal> userMessagesLocalProvider,
           Provider<EventPublisher> eventPublisherProvider) {
      this.module = module;
      this.userMessagesLocalProvider = userMessagesLocalProvider;
      this.eventPublisherProvider = eventPublisherProvider;
   }

   public static UserMessageRepositoryFactory create(RepositoryModule module,
           Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<EventPublisher> eventPublisherProvider) {
      return new UserMessageRepositoryFactory(module, userMessagesLocalProvider, eventPublisherProvider);
   }

   /**
    * The local messages source goes first and the EventPublisher second. The result passes through
    * d.
    */
   public static UserMessageRepository provideUserMessageRepository(RepositoryModule instance,
           UserMessagesLocal userMessagesLocal, EventPublisher eventPublisher) {
      // A null from the module throws NullPointerException here, so both get() and direct callers
      // receive a non-null repository.
      return checkNotNullFromProvides(instance.provideUserMessagesRepository(userMessagesLocal, eventPublisher));
   }

   @Override
   public UserMessageRepository get() {
      // The local store is fetched before the publisher. If its provider throws, the publisher is
      // never asked and the module is not called.
      return provideUserMessageRepository(this.module, userMessagesLocalProvider.get(), eventPublisherProvider.get());
   }
}
