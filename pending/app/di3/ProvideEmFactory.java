package app.di3;

import app.navigation.Navigator;
import ys.b_2;
import ys.c_2;

/**
 * Holds no state; the navigator comes straight from the given NavigationArgs.
 */
public final class ProvideEmFactory implements c_2 {
  public static Navigator proxyProvideEm(NavigationArgs instance) {
    return b_2.d(instance.getNavigator());
  }
}
