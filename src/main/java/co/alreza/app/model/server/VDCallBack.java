/*
 * Base Retrofit callback whose subclasses supply onResponse. On failure it shows ActivityUtils'
 * dismiss dialog, but only when finishOnError is set and the stored context is an Activity;
 * otherwise it does nothing.
 */
package co.alreza.app.model.server;

import android.app.Activity;
import android.content.Context;

import co.alreza.app.common.utils.ActivityUtils;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class VDCallBack<T> implements Callback<T> {

    private Context context;
    private boolean finishOnError;

    public VDCallBack(Context context, boolean finishOnError) {
        this.context = context;
        this.finishOnError = finishOnError;
    }

    /**
     * The failure is dropped silently when finishOnError is false or the context is not an
     * Activity, so subclasses that need error handling must override this method.
     */
    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        if (finishOnError) {
            if (context instanceof Activity) {
                ActivityUtils.showDismissDialog((Activity) context);
            }
        }
    }
}
