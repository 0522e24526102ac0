/*
 * Generic callback that receives either a result of type D or an error message.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.callback;

public interface BaseResultCallback<D> {

    void onSuccess(D data);

    void onFail(String errorMessage);
}
