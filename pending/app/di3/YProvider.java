package app.di3;

import app.videofiles.VideoFilesRemote;
import app.gateway.VideoFilesRepository;
import ys.b_2;
import ys.c_2;

public final class YProvider implements c_2<VideoFilesRepository> {
  private final RepositoryModule module;

  private final c_2<VideoFilesRemote> sourceProvider;

  /**
   * Instances come only from create(); the module and the source provider stay fixed for the
   * provider's lifetime.
   */
  private YProvider(RepositoryModule module, c_2<VideoFilesRemote> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public VideoFilesRepository get() {
    return proxyProvideY(module, sourceProvider.get());
  }

  public static YProvider create(
      RepositoryModule module, c_2<VideoFilesRemote> sourceProvider) {
    return new YProvider(module, sourceProvider);
  }

  public static VideoFilesRepository proxyProvideY(
      RepositoryModule instance, VideoFilesRemote source) {
    return b_2.d(instance.provideVideoRepository(source));
  }
}
