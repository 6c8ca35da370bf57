package app.di3;

import action.NotificationStore;
import app.gateway.ConnectionState;
import app.migration.MigrationLocalDataSource;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies ConnectionState from RepositoryModule.provideMigrationRepository. reportProvider holds
 * the MigrationLocalDataSource and parserProvider the NotificationStore; the field names do not
 * describe them.
 */
public final class ReportFactory implements Provider<ConnectionState> {
   private final RepositoryModule module;

   private final Provider<MigrationLocalDataSource> reportProvider;

   private final Provider<NotificationStore> parserProvider;

   private ReportFactory(RepositoryModule module, Provider<MigrationLocalDataSource> reportProvider,
           Provider<NotificationStore> parserProvider) {
      this.module = module;
      this.reportProvider = reportProvider;
      this.parserProvider = parserProvider;
   }

   public static ReportFactory create(RepositoryModule module,
           Provider<MigrationLocalDataSource> reportProvider, Provider<NotificationStore> parserProvider) {
      return new ReportFactory(module, reportProvider, parserProvider);
   }

   /**
    * The report source is passed first and the parser second. The module's result goes through d
    * before it is returned.
    */
   public static ConnectionState provideReport(RepositoryModule instance,
           MigrationLocalDataSource report, NotificationStore parser) {
      return checkNotNullFromProvides(instance.provideMigrationRepository(report, parser));
   }

   @Override
   public ConnectionState get() {
      return provideReport(this.module, reportProvider.get(), parserProvider.get());
   }
}
