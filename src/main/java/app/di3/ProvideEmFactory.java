package app.di3;

import app.navigation.Navigator;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Holds no state; the navigator comes straight from the given NavigationArgs.
 */
public final class ProvideEmFactory implements Provider<Navigator> {
  private final NavigationArgs module;

  private ProvideEmFactory(NavigationArgs module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    return proxyProvideEm(module);
  }

  public static ProvideEmFactory create(NavigationArgs module) {
    return new ProvideEmFactory(module);
  }

  public static Navigator proxyProvideEm(NavigationArgs instance) {
    return Preconditions.checkNotNullFromProvides(instance.getNavigator());
  }
}
