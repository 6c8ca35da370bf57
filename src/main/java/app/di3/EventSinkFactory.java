/*
 * Produces EventSink from AppSettings and UserRemote. get() resolves them in that order and passes
 * both, with the stored RepositoryModule, to provideEventSink, which calls the module and
 * null-checks its result. Nothing is cached, so each get() resolves both dependencies again.
 */
package app.di3;

import app.gateway.EventSink;
import app.monitoring.AppSettings;
import app.user.UserRemote;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EventSinkFactory implements Provider<EventSink> {
  private final RepositoryModule module;

  /**
   * Supplies the AppSettings passed as the module's first argument. It is queried before
   * secondProvider, so if it throws, secondProvider is never queried.
   */
  private final Provider<AppSettings> firstProvider;

  private final Provider<UserRemote> secondProvider;

  private EventSinkFactory(
      RepositoryModule module,
      Provider<AppSettings> firstProvider,
      Provider<UserRemote> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public EventSink get() {
    return provideEventSink(module, firstProvider.get(), secondProvider.get());
  }

  public static EventSinkFactory create(
      RepositoryModule module,
      Provider<AppSettings> firstProvider,
      Provider<UserRemote> secondProvider) {
    return new EventSinkFactory(module, firstProvider, secondProvider);
  }

  /**
   * Callers already holding both values can call this directly and skip the providers.
   */
  public static EventSink provideEventSink(
      RepositoryModule instance, AppSettings first, UserRemote second) {
    // NullPointerException is thrown if the module returns null, so a null EventSink never reaches
    // callers.
    return Preconditions.checkNotNullFromProvides(instance.provideEventSink(first, second));
  }
}
