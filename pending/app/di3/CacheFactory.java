package app.di3;

import app.user.UserRemote;
import remote.client.ServiceRegistry;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies UserRemote from ProvidersModule.provideSessionStore with the ServiceRegistry fetched on
 * each get(). Nothing is cached here, so every call goes through the module again.
 */
public final class CacheFactory implements c_2<UserRemote> {
   private final ProvidersModule module;

   private final c_2<ServiceRegistry> provider;

   private CacheFactory(ProvidersModule module, c_2<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static CacheFactory create(ProvidersModule module, c_2<ServiceRegistry> provider) {
      return new CacheFactory(module, provider);
   }

   public static UserRemote provideCache(ProvidersModule instance, ServiceRegistry provider) {
      return d(instance.provideSessionStore(provider));
   }

   @Override
   public UserRemote get() {
      return provideCache(this.module, provider.get());
   }
}
