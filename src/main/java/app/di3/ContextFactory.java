package app.di3;

import app.updater.PeriodicWorker;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies PeriodicWorker from RepositoryModule.provideWorker. It takes no dependencies, so get()
 * needs only the stored module.
 */
public final class ContextFactory implements Provider<PeriodicWorker> {
   private final RepositoryModule module;

   private ContextFactory(RepositoryModule module) {
      this.module = module;
   }

   public static ContextFactory create(RepositoryModule module) {
      return new ContextFactory(module);
   }

   public static PeriodicWorker provideContext(RepositoryModule instance) {
      return checkNotNullFromProvides(instance.provideWorker());
   }

   @Override
   public PeriodicWorker get() {
      return provideContext(this.module);
   }
}
