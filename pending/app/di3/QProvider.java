package app.di3;

import app.di.AppModule;
import app.migration.MigrationLocalDataSource;
import ys.b_2;
import ys.c_2;

/**
 * MigrationLocalDataSource is produced by provideCacheStore from an AppModule. Look up that module
 * method, not the type name, when changing how it is built.
 */
public final class QProvider implements c_2<MigrationLocalDataSource> {
  private final ProvidersModule module;

  private final c_2<AppModule> sourceProvider;

  private QProvider(ProvidersModule module, c_2<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public MigrationLocalDataSource get() {
    return proxyProvideQ(module, sourceProvider.get());
  }

  public static QProvider create(
      ProvidersModule module, c_2<AppModule> sourceProvider) {
    return new QProvider(module, sourceProvider);
  }

  public static MigrationLocalDataSource proxyProvideQ(ProvidersModule instance, AppModule source) {
    return b_2.d(instance.provideCacheStore(source));
  }
}
