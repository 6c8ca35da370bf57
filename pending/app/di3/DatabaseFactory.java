package app.di3;

import app.videofiles.VideoFilesRemote;
import remote.client.ServiceRegistry;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies VideoFilesRemote from ProvidersModule.provideTrackStore, passing the ServiceRegistry
 * fetched on each get(). The factory holds no built value, so each call reaches the module.
 */
public final class DatabaseFactory implements c_2<VideoFilesRemote> {
   private final ProvidersModule module;

   private final c_2<ServiceRegistry> provider;

   private DatabaseFactory(ProvidersModule module, c_2<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static DatabaseFactory create(ProvidersModule module, c_2<ServiceRegistry> provider) {
      return new DatabaseFactory(module, provider);
   }

   public static VideoFilesRemote provideDatabase(ProvidersModule instance,
           ServiceRegistry provider) {
      return d(instance.provideTrackStore(provider));
   }

   @Override
   public VideoFilesRemote get() {
      return provideDatabase(this.module, provider.get());
   }
}
