/*
 * Wraps another NetworkCallback so that a MoosendResponse carrying an error field is reported as a
 * network error instead of a success. On finish it inspects the parsed body. A non-null error
 * becomes a RestError built from the request, the body's code and the response; otherwise the
 * response passes through unchanged. Both methods return false after forwarding.
 */
package com.cyteria.ixlanor.ai.plumbing.user;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.MoosendResponse;

public final class ErrorCheckingCallback implements NetworkCallback<MoosendResponse> {
    public final NetworkCallback callback;

    public ErrorCheckingCallback(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onNetFinished(RestResponse<MoosendResponse> restResponse) {
        // getResponseObj must be non-null, or this check throws before the wrapped callback is
        // reached.
        if (restResponse.getResponseObj().getError() != null) {
            this.callback.onNetError(new RestError(restResponse.getReq(),
                    restResponse.getResponseObj().getCode(), restResponse));
        } else {
            this.callback.onNetFinished(restResponse);
        }

        return false;
    }

    @Override
    public final boolean onNetError(RestError restError) {
        this.callback.onNetError(restError);
        return false;
    }
}
