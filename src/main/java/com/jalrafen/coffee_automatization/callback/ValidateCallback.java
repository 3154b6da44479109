/*
 * Receives the outcome of a validation call: a failure signal with no data, or the parsed
 * Validation response.
 */
package com.jalrafen.coffee_automatization.callback;

import com.jalrafen.coffee_automatization.model.Validation;

public interface ValidateCallback {
    void errorHideProgressBar();
    void successResponse(Validation response);

}
