package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Stand-in for Google Play services' AppIndex: an API for GoogleApiClient whose client needs no service
 * and connects at once, and an AppIndexApi that indexes nothing and answers success. (The zz* names are
 * the served play-services-base 8.4.0's own, which Api and its client must implement.) Not the library's
 * code.
 */
public final class AppIndex {

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API",
			new Api.zza<LocalClient, Api.ApiOptions.NoOptions>() {
				@Override
				public LocalClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
						GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
					return new LocalClient();
				}
			}, new Api.zzc<LocalClient>());

	public static final AppIndexApi AppIndexApi = new AppIndexApi() {
		@Override
		public PendingResult<Status> start(GoogleApiClient client, Action action) {
			return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
		}

		@Override
		public PendingResult<Status> end(GoogleApiClient client, Action action) {
			return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
		}
	};

	private AppIndex() {
	}

	/** A client with no remote service: connecting succeeds at once. */
	static final class LocalClient implements Api.zzb {
		private boolean connected;

		@Override
		public void zza(GoogleApiClient.zza progress) {
			connected = true;
			progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public void zza(zzp account, Set<Scope> scopes) {
		}

		@Override
		public boolean zzmE() {
			return false;
		}

		@Override
		public boolean zznb() {
			return false;
		}

		@Override
		public Intent zznc() {
			return null;
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		}

		@Override
		public IBinder zzoT() {
			return null;
		}
	}
}
