package app.di3;

import app.points.PointSource;
import remote.client.ServiceRegistry;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies PointSource from ProvidersModule.provideDriverStore with the ServiceRegistry fetched on
 * each get(). Nothing is cached here, so each call goes through the module again.
 */
public final class RepositoryFactory implements c_2<PointSource> {
   private final ProvidersModule module;

   private final c_2<ServiceRegistry> provider;

   private RepositoryFactory(ProvidersModule module, c_2<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static RepositoryFactory create(ProvidersModule module, c_2<ServiceRegistry> provider) {
      return new RepositoryFactory(module, provider);
   }

   public static PointSource provideRepository(ProvidersModule instance, ServiceRegistry provider) {
      return d(instance.provideDriverStore(provider));
   }

   @Override
   public PointSource get() {
      return provideRepository(this.module, provider.get());
   }
}
