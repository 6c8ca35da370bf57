package app.di3;

import app.gateway.SettingsStore;
import app.settings3.AppSettingsLocal;
import ys.b_2;
import ys.c_2;

/**
 * SettingsStore is made by provideAppSettingsRepository from AppSettingsLocal. A null module fails
 * only when get() runs, after the source has been resolved.
 */
public final class CProvider implements c_2<SettingsStore> {
  private final RepositoryModule module;

  private final c_2<AppSettingsLocal> sourceProvider;

  private CProvider(RepositoryModule module, c_2<AppSettingsLocal> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public SettingsStore get() {
    return proxyProvideC(module, sourceProvider.get());
  }

  public static CProvider create(
      RepositoryModule module, c_2<AppSettingsLocal> sourceProvider) {
    return new CProvider(module, sourceProvider);
  }

  public static SettingsStore proxyProvideC(RepositoryModule instance, AppSettingsLocal source) {
    return b_2.d(instance.provideAppSettingsRepository(source));
  }
}
