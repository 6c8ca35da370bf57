/*
 * Supplies GetUnitWithState objects through Dagger's Factory contract, holding one provider for
 * each constructor dependency. get() pulls an ItemRepository and a ReportsRepository from those
 * providers and hands them to newInstance, which calls the constructor directly; create is a
 * static way to build the factory itself.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.ItemRepository;
import com.jalberix.wialon.domain.repository.ReportsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetUnitWithState_Factory implements Factory<GetUnitWithState> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<ReportsRepository> reportsRepositoryProvider;

  public GetUnitWithState_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.reportsRepositoryProvider = reportsRepositoryProvider;
  }

  @Override
  public GetUnitWithState get() {
    // Both providers are queried on every call, item repository first, so each returned use case
    // receives whatever instances the providers yield at that moment.
    return newInstance(itemRepositoryProvider.get(), reportsRepositoryProvider.get());
  }

  public static GetUnitWithState_Factory create(
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    return new GetUnitWithState_Factory(itemRepositoryProvider, reportsRepositoryProvider);
  }

  public static GetUnitWithState newInstance(ItemRepository itemRepository,
      ReportsRepository reportsRepository) {
    return new GetUnitWithState(itemRepository, reportsRepository);
  }
}
