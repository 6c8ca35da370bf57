package app.di3;

import app.navigation.ShareHelper;
import ys.b_2;
import ys.c_2;

public final class ProvidePFactory implements c_2 {
  /**
   * Returns whatever NavigationArgs.getIntent yields, typed here as ShareHelper.
   */
  public static ShareHelper proxyProvideP(NavigationArgs instance) {
    return b_2.d(instance.getIntent());
  }
}
