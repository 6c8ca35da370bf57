package app.di3;

import app.navigation.ShareHelper;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidePFactory implements Provider {
  /**
   * Returns whatever NavigationArgs.getIntent yields, typed here as ShareHelper.
   */
  public static ShareHelper proxyProvideP(NavigationArgs instance) {
    return Preconditions.checkNotNullFromProvides(instance.getIntent());
  }
}
