/*
 * Supplies NameListSource through RepositoryModule.provideWhatsNewRepository, passing the
 * WhatsNewSource fetched from its provider on each get(). Nothing is cached, so every call reaches
 * the module.
 */
package app.di3;

import app.gateway.NameListSource;
import app.whatsnew3.WhatsNewSource;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NameListSourceFactory implements Provider<NameListSource> {
  private final RepositoryModule module;

  private final Provider<WhatsNewSource> sourceProvider;

  private NameListSourceFactory(RepositoryModule module, Provider<WhatsNewSource> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public NameListSource get() {
    return provideNameListSource(module, sourceProvider.get());
  }

  public static NameListSourceFactory create(
      RepositoryModule module, Provider<WhatsNewSource> sourceProvider) {
    return new NameListSourceFactory(module, sourceProvider);
  }

  public static NameListSource provideNameListSource(RepositoryModule instance, WhatsNewSource source) {
    // The module method is named for the WhatsNew repository rather than NameListSource; a null it
    // returns fails here.
    return Preconditions.checkNotNullFromProvides(instance.provideWhatsNewRepository(source));
  }
}
