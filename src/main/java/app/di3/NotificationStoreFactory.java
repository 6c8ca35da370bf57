/*
 * Adapts ProvidersModule.provideLogStore into a Provider of NotificationStore. get() resolves the
 * AppModule and routes through the static provideNotificationStore.
 */
package app.di3;

import action.NotificationStore;
import app.di.AppModule;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * NotificationStore is built by provideLogStore from an AppModule. The AppModule is requested anew
 * from its provider on every get().
 */
public final class NotificationStoreFactory implements Provider<NotificationStore> {
  private final ProvidersModule module;

  private final Provider<AppModule> sourceProvider;

  private NotificationStoreFactory(ProvidersModule module, Provider<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public NotificationStore get() {
    return provideNotificationStore(module, sourceProvider.get());
  }

  public static NotificationStoreFactory create(
      ProvidersModule module, Provider<AppModule> sourceProvider) {
    return new NotificationStoreFactory(module, sourceProvider);
  }

  public static NotificationStore provideNotificationStore(ProvidersModule instance, AppModule source) {
    // The module method called is provideLogStore, not one named after NotificationStore. A null
    // result throws NullPointerException through checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.provideLogStore(source));
  }
}
