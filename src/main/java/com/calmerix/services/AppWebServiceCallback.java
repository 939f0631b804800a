/*
 * Receives a request's parsed result, its failure code and message, or progress, each with the
 * caller's tag.
 */
package com.calmerix.services;

public interface AppWebServiceCallback {

	public <T> void onSucess(final Object response, final Object tag);

	public void onFailure(final int failCode, final String messageError,
			final Object tag);

	public void onProgress(final float progress, final Object tag);

}
