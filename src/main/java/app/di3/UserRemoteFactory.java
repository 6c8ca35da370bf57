package app.di3;

import app.user.UserRemote;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies UserRemote from ProvidersModule.provideUserRemote with the ServiceRegistry fetched on
 * each get(). Nothing is cached here, so every call goes through the module again.
 */
public final class UserRemoteFactory implements Provider<UserRemote> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private UserRemoteFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static UserRemoteFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new UserRemoteFactory(module, provider);
   }

   public static UserRemote provideUserRemote(ProvidersModule instance, ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.provideUserRemote(provider));
   }

   @Override
   public UserRemote get() {
      return provideUserRemote(this.module, provider.get());
   }
}
