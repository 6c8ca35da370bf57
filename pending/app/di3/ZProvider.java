package app.di3;

import app.gateway.NameListSource;
import app.whatsnew3.WhatsNewSource;
import ys.b_2;
import ys.c_2;

/**
 * NameListSource is built by provideWhatsNewRepository from a WhatsNewSource. The source is pulled
 * from its provider only when get() runs, never at create().
 */
public final class ZProvider implements c_2<NameListSource> {
  private final RepositoryModule module;

  private final c_2<WhatsNewSource> sourceProvider;

  private ZProvider(RepositoryModule module, c_2<WhatsNewSource> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public NameListSource get() {
    return proxyProvideZ(module, sourceProvider.get());
  }

  public static ZProvider create(
      RepositoryModule module, c_2<WhatsNewSource> sourceProvider) {
    return new ZProvider(module, sourceProvider);
  }

  public static NameListSource proxyProvideZ(RepositoryModule instance, WhatsNewSource source) {
    return b_2.d(instance.provideWhatsNewRepository(source));
  }
}
