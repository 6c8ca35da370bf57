package app.di3;

import app.di.AppModule;
import app.migration.MigrationLocalDataSource;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * MigrationLocalDataSource is produced by provideCacheStore from an AppModule. Look up that module
 * method, not the type name, when changing how it is built.
 */
public final class QProvider implements Provider<MigrationLocalDataSource> {
  private final ProvidersModule module;

  private final Provider<AppModule> sourceProvider;

  private QProvider(ProvidersModule module, Provider<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public MigrationLocalDataSource get() {
    return proxyProvideQ(module, sourceProvider.get());
  }

  public static QProvider create(
      ProvidersModule module, Provider<AppModule> sourceProvider) {
    return new QProvider(module, sourceProvider);
  }

  public static MigrationLocalDataSource proxyProvideQ(ProvidersModule instance, AppModule source) {
    return Preconditions.checkNotNullFromProvides(instance.provideCacheStore(source));
  }
}
