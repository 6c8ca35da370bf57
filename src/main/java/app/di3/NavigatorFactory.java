/*
 * Exposes the Navigator returned by NavigationArgs.getNavigator as an injectable Provider. get()
 * and the static provideNavigator share one null check.
 */
package app.di3;

import app.navigation.Navigator;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Holds no state; the navigator comes straight from the given NavigationArgs.
 */
public final class NavigatorFactory implements Provider<Navigator> {
  private final NavigationArgs module;

  private NavigatorFactory(NavigationArgs module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    return provideNavigator(module);
  }

  public static NavigatorFactory create(NavigationArgs module) {
    return new NavigatorFactory(module);
  }

  public static Navigator provideNavigator(NavigationArgs instance) {
    // checkNotNullFromProvides turns a null from getNavigator into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.getNavigator());
  }
}
