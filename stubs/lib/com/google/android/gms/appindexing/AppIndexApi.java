package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' AppIndexApi: reports the start and end of an Action. Not the
 * library's code.
 */
public interface AppIndexApi {
	PendingResult<Status> start(GoogleApiClient client, Action action);

	PendingResult<Status> end(GoogleApiClient client, Action action);
}
