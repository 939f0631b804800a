/*
 * Handles taps on the artist options popup: it closes the popup, then maps the row position to an
 * action, with position 0 toggling follow and position 1 opening the share dialog. These positions
 * match the row order PopupArtistAdapter builds, where row 0 reads follow or unfollow from the
 * same flag. Following sends an asynchronous request, and only a successful response updates the
 * shared Artist object's flag and follower count.
 */
package com.calmerix.popup;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;
import com.calmerix.database.Artist;
import com.calmerix.main.BaseActivity;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.ArtistApi;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.tools.CalmerixDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ArtistPopupClickListener implements AdapterView.OnItemClickListener {
    Context ctx;
    Artist artist;
    ListPopupWindow popup;

    public ArtistPopupClickListener(Context context, Artist artist, ListPopupWindow popup) {
        this.artist = artist;
        this.popup = popup;
        this.ctx = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing first closes the popup for every position, including any that no case
        // handles.
        popup.dismiss();
        switch (position) {
            case 0:
                // A guest is sent to log in, as on the artist page.
                if (!CalmerixApplication.isLogged()) {
                    ((BaseActivity) ctx).launchLogin();
                    break;
                }
                // The current flag decides the request: an artist already followed gets
                // follow(false), and one not followed gets follow(true).
                if (artist.getAmIFollowing()) {
                    follow(false);
                } else {
                    follow(true);
                }
                break;
            case 1:
                CalmerixDialog.showShareDialog(ctx, artist);
                break;
        }
    }

    /** The artist page's follow call; the artist's flag and count change when it is answered. */
    private void follow(final boolean flag) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The flag is sent as the text "1" or "0", with the language code taken from a string
        // resource.
        params.put("follow", flag ? "1" : "0");
        params.put("lang", ctx.getString(R.string.lang));
        // The context must be a BaseActivity here, as it must be for launchLogin, and the artist
        // id is passed as text alongside the two params.
        ApiManager.getInstance((BaseActivity) ctx).retro.create(ArtistApi.class).followArtist(String.valueOf(artist.getArtistId()), params).enqueue(new retrofit2.Callback<DataEntity<Artist>>() {
            @Override
            public void onResponse(Call<DataEntity<Artist>> call, Response<DataEntity<Artist>> response) {
                // A failed response leaves the artist unchanged, so the menu label and the count
                // keep their old state.
                if (!response.isSuccessful()) {
                    return;
                }
                artist.setAmIFollowing(flag);
                // The count moves by one from the local value and the response body is not read:
                // 41 followers become 42 after a follow, or 40 after an unfollow.
                artist.setFollowers(artist.getFollowers() + (flag ? 1 : -1));
            }

            @Override
            public void onFailure(Call<DataEntity<Artist>> call, Throwable t) {
            }
        });
    }
}
