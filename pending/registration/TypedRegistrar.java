/*
 * Registers a handler per type and returns the registrar's own type T, so calls can be chained.
 */
package registration;

import wg.d_2;

public interface TypedRegistrar<T extends TypedRegistrar<T>> {
    <U> T register(Class<U> type, d_2<? super U> handler);
}
