/*
 * Produces ConnectionState from a MigrationLocalDataSource and a NotificationStore. get() resolves
 * the two in that order and passes them, with the stored RepositoryModule, to the static
 * provideConnectionState. That method calls provideMigrationRepository and null-checks its result.
 * Nothing is cached between calls.
 */
package app.di3;

import action.NotificationStore;
import app.gateway.ConnectionState;
import app.migration.MigrationLocalDataSource;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies ConnectionState from RepositoryModule.provideMigrationRepository.
 */
public final class ConnectionStateFactory implements Provider<ConnectionState> {
   private final RepositoryModule module;

   /**
    * Resolved first in get(). If it throws, the NotificationStore provider is never queried.
    */
   private final Provider<MigrationLocalDataSource> migrationLocalDataSourceProvider;

   private final Provider<NotificationStore> notificationStoreProvider;

   private ConnectionStateFactory(RepositoryModule module, Provider<MigrationLocalDataSource> migrationLocalDataSourceProvider,
           Provider<NotificationStore> notificationStoreProvider) {
      this.module = module;
      this.migrationLocalDataSourceProvider = migrationLocalDataSourceProvider;
      this.notificationStoreProvider = notificationStoreProvider;
   }

   /**
    * The only way to build the factory. It stores the providers without calling them.
    */
   public static ConnectionStateFactory create(RepositoryModule module,
           Provider<MigrationLocalDataSource> migrationLocalDataSourceProvider, Provider<NotificationStore> notificationStoreProvider) {
      return new ConnectionStateFactory(module, migrationLocalDataSourceProvider, notificationStoreProvider);
   }

   /**
    * The MigrationLocalDataSource is passed first and the NotificationStore second. The module's
    * result goes through d before it is returned.
    */
   public static ConnectionState provideConnectionState(RepositoryModule instance,
           MigrationLocalDataSource migrationLocalDataSource, NotificationStore notificationStore) {
      // checkNotNullFromProvides throws NullPointerException if provideMigrationRepository returns
      // null, so callers never receive null.
      return checkNotNullFromProvides(instance.provideMigrationRepository(migrationLocalDataSource, notificationStore));
   }

   @Override
   public ConnectionState get() {
      return provideConnectionState(this.module, migrationLocalDataSourceProvider.get(), notificationStoreProvider.get());
   }
}
