package app.di3;

import app.user.UserRemote;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies UserRemote from ProvidersModule.provideSessionStore with the ServiceRegistry fetched on
 * each get(). Nothing is cached here, so every call goes through the module again.
 */
public final class CacheFactory implements Provider<UserRemote> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private CacheFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static CacheFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new CacheFactory(module, provider);
   }

   public static UserRemote provideCache(ProvidersModule instance, ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.provideSessionStore(provider));
   }

   @Override
   public UserRemote get() {
      return provideCache(this.module, provider.get());
   }
}
