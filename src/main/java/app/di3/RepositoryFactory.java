package app.di3;

import app.point.PointSource;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies PointSource from ProvidersModule.provideDriverStore with the ServiceRegistry fetched on
 * each get(). Nothing is cached here, so each call goes through the module again.
 */
public final class RepositoryFactory implements Provider<PointSource> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private RepositoryFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static RepositoryFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new RepositoryFactory(module, provider);
   }

   public static PointSource provideRepository(ProvidersModule instance, ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.provideDriverStore(provider));
   }

   @Override
   public PointSource get() {
      return provideRepository(this.module, provider.get());
   }
}
