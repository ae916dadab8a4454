/*
 * Adapts Retrofit's Callback so that subclasses implement only onResponse(Response). HTTP error
 * statuses still arrive there and must be checked, while call failures such as a missing
 * connection are dropped without notice.
 */
package br.com.quanoza.util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A callback that handles only the server's answers; a failed call is not reported.
 */
public abstract class CallbackNoError<T> implements Callback<T> {

    public abstract void onResponse(Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onResponse(response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
