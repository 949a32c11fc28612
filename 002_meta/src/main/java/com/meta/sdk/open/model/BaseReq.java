package com.meta.sdk.open.model;

import android.os.Bundle;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {


    /**
     * check request params.
     *
     * @return if parameters are valid, return {@link true};
     * otherwise, return {@link false}.
     */
    public boolean checkArgs() {
        // The base accepts every request. Subclasses may override this to validate.
        return true;
    }

    /**
     * Get request type.
     * <p>
     *
     * @return request type.
     */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        // Subclasses must call super so the type key is written along with their own fields.
        bundle.putInt("meta_command_type", getType());
    }

}
