/*
 * Supplies CreateNotification objects through Dagger's Factory contract from a single
 * NotificationRepository provider; get() fetches the repository and passes it to newInstance,
 * which calls the constructor.
 */
package com.jalberix.wialon.domain.interactor.notifications;

import com.jalberix.wialon.domain.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateNotification_Factory implements Factory<CreateNotification> {
  private final Provider<NotificationRepository> repositoryProvider;

  public CreateNotification_Factory(Provider<NotificationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CreateNotification get() {
    // The provider is asked again on each call, so whether the repository is reused depends
    // entirely on how that provider is scoped.
    return newInstance(repositoryProvider.get());
  }

  public static CreateNotification_Factory create(
      Provider<NotificationRepository> repositoryProvider) {
    return new CreateNotification_Factory(repositoryProvider);
  }

  public static CreateNotification newInstance(NotificationRepository repository) {
    return new CreateNotification(repository);
  }
}
