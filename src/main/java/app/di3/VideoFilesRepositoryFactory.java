/*
 * Wraps a VideoFilesRemote taken from its provider into a VideoFilesRepository through
 * RepositoryModule.provideVideoRepository, and fetches the remote again on each get(). The static
 * provideVideoFilesRepository does the same for a remote already at hand.
 */
package app.di3;

import app.videofiles.VideoFilesRemote;
import app.gateway.VideoFilesRepository;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VideoFilesRepositoryFactory implements Provider<VideoFilesRepository> {
  private final RepositoryModule module;

  private final Provider<VideoFilesRemote> sourceProvider;

  /**
   * Instances come only from create(); the module and the source provider stay fixed for the
   * provider's lifetime.
   */
  private VideoFilesRepositoryFactory(RepositoryModule module, Provider<VideoFilesRemote> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public VideoFilesRepository get() {
    return provideVideoFilesRepository(module, sourceProvider.get());
  }

  public static VideoFilesRepositoryFactory create(
      RepositoryModule module, Provider<VideoFilesRemote> sourceProvider) {
    return new VideoFilesRepositoryFactory(module, sourceProvider);
  }

  public static VideoFilesRepository provideVideoFilesRepository(
      RepositoryModule instance, VideoFilesRemote source) {
    // The module method called is provideVideoRepository. A null return becomes a
    // NullPointerException rather than a null repository.
    return Preconditions.checkNotNullFromProvides(instance.provideVideoRepository(source));
  }
}
