package app.di3;

import app.navigation.Navigator;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Holds no state; the navigator comes straight from the given NavigationArgs.
 */
public final class ProvideEmFactory implements Provider {
  public static Navigator proxyProvideEm(NavigationArgs instance) {
    return Preconditions.checkNotNullFromProvides(instance.getNavigator());
  }
}
