/*
 * Extracts the result field of an object result and casts it to String; a non-string result throws
 * ClassCastException.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;

import rx.functions.Func1;

final class ObjectResultToString implements Func1 {
    @Override
    public final Object call(Object arg) {
        return (String) ((FlapObjectResult)arg).result;
    }
}
