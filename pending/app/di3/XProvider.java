package app.di3;

import app.gateway.EventSink;
import app.monitoring.AppSettings;
import app.user.UserRemote;
import ys.b_2;
import ys.c_2;

public final class XProvider implements c_2<EventSink> {
  private final RepositoryModule module;

  private final c_2<AppSettings> firstProvider;

  private final c_2<UserRemote> secondProvider;

  private XProvider(
      RepositoryModule module,
      c_2<AppSettings> firstProvider,
      c_2<UserRemote> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public EventSink get() {
    return proxyProvideX(module, firstProvider.get(), secondProvider.get());
  }

  public static XProvider create(
      RepositoryModule module,
      c_2<AppSettings> firstProvider,
      c_2<UserRemote> secondProvider) {
    return new XProvider(module, firstProvider, secondProvider);
  }

  /**
   * Callers already holding both values can call this directly and skip the providers.
   */
  public static EventSink proxyProvideX(
      RepositoryModule instance, AppSettings first, UserRemote second) {
    return b_2.d(instance.provideUserRepository(first, second));
  }
}
