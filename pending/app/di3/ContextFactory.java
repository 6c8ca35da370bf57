package app.di3;

import app.updater.PeriodicWorker;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies PeriodicWorker from RepositoryModule.provideWorker. It takes no dependencies, so get()
 * needs only the stored module.
 */
public final class ContextFactory implements c_2<PeriodicWorker> {
   private final RepositoryModule module;

   private ContextFactory(RepositoryModule module) {
      this.module = module;
   }

   public static ContextFactory create(RepositoryModule module) {
      return new ContextFactory(module);
   }

   public static PeriodicWorker provideContext(RepositoryModule instance) {
      return d(instance.provideWorker());
   }

   @Override
   public PeriodicWorker get() {
      return provideContext(this.module);
   }
}
