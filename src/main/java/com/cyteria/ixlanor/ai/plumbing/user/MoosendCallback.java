/*
 * Adapts a MoosendResponse request to a plain delegate. Transport errors pass straight through,
 * and a finished response whose body reports an error becomes a RestError carrying the body's
 * code, so the delegate sees one error path.
 */
package com.cyteria.ixlanor.ai.plumbing.user;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.MoosendResponse;

public final class MoosendCallback implements NetworkCallback<MoosendResponse> {
    public final NetworkCallback delegate;

    public MoosendCallback(NetworkCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onNetError(RestError e) {
        delegate.onNetError(e);
        return false;
    }

    @Override
    public boolean onNetFinished(RestResponse<MoosendResponse> restResponse) {
        // Expects a non-null body; a body whose error is null counts as success.
        if (restResponse.getResponseObj().getError() != null) {
            delegate.onNetError(new RestError(restResponse.getReq(),
                    restResponse.getResponseObj().getCode(),
                    restResponse
            ));
        } else {
            delegate.onNetFinished(restResponse);
        }
        return false;
    }
}
