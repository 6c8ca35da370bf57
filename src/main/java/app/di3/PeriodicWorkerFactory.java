/*
 * Wraps RepositoryModule.provideWorker as a Provider of PeriodicWorker. The factory's only state
 * is the stored module, and get() delegates to the static method.
 */
package app.di3;

import app.updater.PeriodicWorker;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies PeriodicWorker from RepositoryModule.provideWorker. It takes no dependencies, so get()
 * needs only the stored module.
 */
public final class PeriodicWorkerFactory implements Provider<PeriodicWorker> {
   private final RepositoryModule module;

   private PeriodicWorkerFactory(RepositoryModule module) {
      this.module = module;
   }

   public static PeriodicWorkerFactory create(RepositoryModule module) {
      return new PeriodicWorkerFactory(module);
   }

   public static PeriodicWorker providePeriodicWorker(RepositoryModule instance) {
      // The module method called is provideWorker. A null return is turned into a
      // NullPointerException by checkNotNullFromProvides.
      return checkNotNullFromProvides(instance.provideWorker());
   }

   @Override
   public PeriodicWorker get() {
      return providePeriodicWorker(this.module);
   }
}
