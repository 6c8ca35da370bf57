package app.di3;

import app.point.PointSource;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies PointSource from ProvidersModule.providePointSource with the ServiceRegistry fetched on
 * each get(). Nothing is cached here, so each call goes through the module again.
 */
public final class PointSourceFactory implements Provider<PointSource> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private PointSourceFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static PointSourceFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new PointSourceFactory(module, provider);
   }

   public static PointSource providePointSource(ProvidersModule instance, ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.providePointSource(provider));
   }

   @Override
   public PointSource get() {
      return providePointSource(this.module, provider.get());
   }
}
