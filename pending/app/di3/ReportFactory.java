package app.di3;

import action.NotificationStore;
import app.gateway.ConnectionState;
import app.migration.MigrationLocalDataSource;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies ConnectionState from RepositoryModule.provideMigrationRepository. reportProvider holds
 * the MigrationLocalDataSource and parserProvider the NotificationStore; the field names do not
 * describe them.
 */
public final class ReportFactory implements c_2<ConnectionState> {
   private final RepositoryModule module;

   private final c_2<MigrationLocalDataSource> reportProvider;

   private final c_2<NotificationStore> parserProvider;

   private ReportFactory(RepositoryModule module, c_2<MigrationLocalDataSource> reportProvider,
           c_2<NotificationStore> parserProvider) {
      this.module = module;
      this.reportProvider = reportProvider;
      this.parserProvider = parserProvider;
   }

   public static ReportFactory create(RepositoryModule module,
           c_2<MigrationLocalDataSource> reportProvider, c_2<NotificationStore> parserProvider) {
      return new ReportFactory(module, reportProvider, parserProvider);
   }

   /**
    * The report source is passed first and the parser second. The module's result goes through d
    * before it is returned.
    */
   public static ConnectionState provideReport(RepositoryModule instance,
           MigrationLocalDataSource report, NotificationStore parser) {
      return d(instance.provideMigrationRepository(report, parser));
   }

   @Override
   public ConnectionState get() {
      return provideReport(this.module, reportProvider.get(), parserProvider.get());
   }
}
