package com.nd.dianjin.webservice;

/* Stand-in for the DianJin SDK's answer callback; no registry serves the SDK. */
public interface WebServiceListener<T> {

	void onResponse(int code, T result);
}
