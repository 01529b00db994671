/*
 * Volley string request that carries form parameters from a caller-supplied map. The four-argument
 * constructor always uses POST, and the five-argument one lets the caller pick the method.
 * getParams hands the stored map to Volley when it builds the request body.
 */
package com.tang.app.life.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class LifeRequest extends StringRequest {
    private Map<String, String> mParmas;

    public LifeRequest(
            String url, Map<String, String> params, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mParmas = params;
    }

    public LifeRequest(
            int method, String url, Map<String, String> params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mParmas = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParmas;
    }
}
