/*
 * Hands out a ShareHelper taken from the NavigationArgs held since create(). Each get() calls the
 * module again and keeps nothing.
 */
package app.di3;

import app.navigation.ShareHelper;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ShareHelperFactory implements Provider<ShareHelper> {
  private final NavigationArgs module;

  private ShareHelperFactory(NavigationArgs module) {
    this.module = module;
  }

  @Override
  public ShareHelper get() {
    return provideShareHelper(module);
  }

  public static ShareHelperFactory create(NavigationArgs module) {
    return new ShareHelperFactory(module);
  }

  /**
   * Returns whatever NavigationArgs.getIntent yields, typed here as ShareHelper.
   */
  public static ShareHelper provideShareHelper(NavigationArgs instance) {
    // A null from getIntent() raises NullPointerException here rather than being returned.
    return Preconditions.checkNotNullFromProvides(instance.getIntent());
  }
}
