package app.di3;

import app.di.AppModule;
import app.migration.MigrationLocalDataSource;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * MigrationLocalDataSource is produced by provideMigrationLocalDataSource from an AppModule. Look up that module
 * method, not the type name, when changing how it is built.
 */
public final class MigrationLocalDataSourceFactory implements Provider<MigrationLocalDataSource> {
  private final ProvidersModule module;

  private final Provider<AppModule> sourceProvider;

  private MigrationLocalDataSourceFactory(ProvidersModule module, Provider<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public MigrationLocalDataSource get() {
    return provideMigrationLocalDataSource(module, sourceProvider.get());
  }

  public static MigrationLocalDataSourceFactory create(
      ProvidersModule module, Provider<AppModule> sourceProvider) {
    return new MigrationLocalDataSourceFactory(module, sourceProvider);
  }

  public static MigrationLocalDataSource provideMigrationLocalDataSource(ProvidersModule instance, AppModule source) {
    return Preconditions.checkNotNullFromProvides(instance.provideMigrationLocalDataSource(source));
  }
}
