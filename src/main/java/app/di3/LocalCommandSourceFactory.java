/*
 * Turns the stored ProvidersModule and a freshly resolved AppModule into a LocalCommandSource.
 * get() delegates to the static provideLocalCommandSource, so both paths share one null check.
 */
package app.di3;

import app.command.LocalCommandSource;
import app.di.AppModule;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies LocalCommandSource from ProvidersModule.provideLocalCommandSource, passing the AppModule
 * fetched from the provider on each get(). No value is kept between calls.
 */
public final class LocalCommandSourceFactory implements Provider<LocalCommandSource> {
   private final ProvidersModule module;

   private final Provider<AppModule> provider;

   private LocalCommandSourceFactory(ProvidersModule module, Provider<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static LocalCommandSourceFactory create(ProvidersModule module, Provider<AppModule> provider) {
      return new LocalCommandSourceFactory(module, provider);
   }

   public static LocalCommandSource provideLocalCommandSource(ProvidersModule instance,
           AppModule provider) {
      // checkNotNullFromProvides throws NullPointerException if provideLocalCommandSource returns
      // null. Otherwise it returns the module's result unchanged.
      return checkNotNullFromProvides(instance.provideLocalCommandSource(provider));
   }

   @Override
   public LocalCommandSource get() {
      return provideLocalCommandSource(this.module, provider.get());
   }
}
