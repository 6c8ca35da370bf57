package app.di3;

import app.navigation.ShareHelper;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidePFactory implements Provider<ShareHelper> {
  private final NavigationArgs module;

  private ProvidePFactory(NavigationArgs module) {
    this.module = module;
  }

  @Override
  public ShareHelper get() {
    return proxyProvideP(module);
  }

  public static ProvidePFactory create(NavigationArgs module) {
    return new ProvidePFactory(module);
  }

  /**
   * Returns whatever NavigationArgs.getIntent yields, typed here as ShareHelper.
   */
  public static ShareHelper proxyProvideP(NavigationArgs instance) {
    return Preconditions.checkNotNullFromProvides(instance.getIntent());
  }
}
