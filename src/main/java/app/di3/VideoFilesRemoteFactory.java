package app.di3;

import app.videofiles.VideoFilesRemote;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies VideoFilesRemote from ProvidersModule.provideVideoFilesRemote, passing the ServiceRegistry
 * fetched on each get(). The factory holds no built value, so each call reaches the module.
 */
public final class VideoFilesRemoteFactory implements Provider<VideoFilesRemote> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private VideoFilesRemoteFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static VideoFilesRemoteFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new VideoFilesRemoteFactory(module, provider);
   }

   public static VideoFilesRemote provideVideoFilesRemote(ProvidersModule instance,
           ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.provideVideoFilesRemote(provider));
   }

   @Override
   public VideoFilesRemote get() {
      return provideVideoFilesRemote(this.module, provider.get());
   }
}
