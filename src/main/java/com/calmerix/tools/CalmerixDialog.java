/*
 * Static helpers that build and show the app's popup dialogs: yes/no choices, share sheets,
 * playlist naming, a self-closing "song added" notice, friend invites, and detail popups for
 * pushed messages, badges, lists and store items. Every builder starts the same way: a Dialog with
 * R.style.PopUpDialog, a transparent window background, no title bar, then a layout whose views
 * are looked up by id and wired to listeners. Button clicks reach callers through the two callback
 * interfaces, and most buttons dismiss the dialog before calling back. The private detailDialog
 * builds the shared detail layout for the popup, badge, list and store dialogs, and showImage
 * fills its image slot. Some methods show the dialog themselves, while the playlist and badge
 * builders return it unshown so the caller decides when to show it.
 */
package com.calmerix.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.calmerix.BuildConfig;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Artist;
import com.calmerix.database.Image;
import com.calmerix.database.Playlists;
import com.calmerix.database.Popup;
import com.calmerix.database.StoreItem;
import com.calmerix.login.FacebookInviteFragment;
import com.calmerix.main.BaseActivity;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.network.SimpleTask;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.util.FacebookInvite;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;

import pt.fenvenor.application.TPImageService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no state; every method is static and builds a fresh Dialog on each call, so nothing
 * carries over between dialogs.
 */
public class CalmerixDialog {

    /**
     * Receives the two button clicks of the common, playlist and detail dialogs, along with the
     * dialog itself, so the implementation can read its views or dismiss it.
     */
    public interface CalmerixDialogCallback {
        void onPositiveButtonClick(Dialog dialog);
        void onNegativeButtonClick(Dialog dialog);
    }

    /**
     * The store item dialogs' buy button: the dialog (closed) and its item.
     */
    public interface CalmerixStoreDialogCallback {
        void onCoinsClick(Dialog dialog, StoreItem item);
    }

    /**
     * Two-button choice dialog. A null label hides its button and gives the other button its
     * single-button background. It returns quietly when the activity is null or finishing, because
     * a window cannot be added for a finishing activity.
     */
    public static void showCommonDialog(final Activity context, String title, String message,
                                        String positivebtn, String negativebtn,
                                        final CalmerixDialogCallback callback) {
        if (context == null || context.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.PopUpDialog);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes are drawn and
        // the default dialog frame does not show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calmerix_common_popup_user_choice);
        ((TextView)dialog.findViewById(R.id.common_popup_choice_title)).setText(title);
        ((TextView)dialog.findViewById(R.id.common_popup_choice_message)).setText(message);

        // Both listeners are attached before the labels are set, so a hidden button keeps a
        // listener it cannot fire.
        dialog.findViewById(R.id.common_popup_choice_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback gets a dialog
                // that is already closed and should not expect it to be on screen.
                dialog.dismiss();
                callback.onPositiveButtonClick(dialog);
            }
        });
        dialog.findViewById(R.id.common_popup_choice_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onNegativeButtonClick(dialog);
            }
        });

        // The label is upper-cased before display, so "ok" shows as "OK". A null label removes the
        // button with GONE, not INVISIBLE, so it takes no space.
        if(positivebtn != null) {
            ((TextView)dialog.findViewById(R.id.common_popup_choice_confirm_btn)).setText(positivebtn.toUpperCase());
            dialog.findViewById(R.id.common_popup_choice_confirm_btn).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.common_popup_choice_confirm_btn).setVisibility(View.GONE);
            // With only the cancel button left, it gets the background meant for a lone button, so
            // its corners match the popup's edge.
            dialog.findViewById(R.id.common_popup_choice_cancel_btn).setBackgroundResource(R.drawable.popup_cancel_btn_background_single);
        }

        if(negativebtn != null) {
            ((TextView)dialog.findViewById(R.id.common_popup_choice_cancel_btn)).setText(negativebtn.toUpperCase());
            dialog.findViewById(R.id.common_popup_choice_cancel_btn).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.common_popup_choice_cancel_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.common_popup_choice_confirm_btn).setBackgroundResource(R.drawable.popup_confirm_btn_background_single);
        }

        dialog.show();
    }

    /**
     * The same dialog with one button.
     */
    public static void showCommonDialog(final Activity context, String title, String message,
                                        String positivebtn, final CalmerixDialogCallback callback) {
        // The negative label is passed as null, which hides the cancel button and gives the
        // confirm button its single-button background.
        showCommonDialog(context, title, message, positivebtn, null, callback);
    }

    /**
     * Share sheet for a song. Each of the five rows hands the song to one TRDShareUtils channel
     * and then closes the sheet. Only a null context is rejected; a finishing activity is not
     * checked here.
     */
    public static void showShareDialog(final Context context, final SongData song) {
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.PopUpDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calmerix_common_popup_share);

        // Sharing runs before dismiss, so the share call still has the sheet's context while the
        // dialog is showing.
        dialog.findViewById(R.id.rlShareFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareFacebook(context, song);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlShareTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareTwitter(context, song);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlShareWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareWhatsApp(context, song);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlShareAppInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareAppInvite(context, song);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.rlShareMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareNative(context, song);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same five rows as the song overload, each passing the artist to the matching TRDShareUtils
     * channel before closing the sheet.
     */
    public static void showShareDialog(final Context context, final Artist artist) {
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.PopUpDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calmerix_common_popup_share);

        dialog.findViewById(R.id.rlShareFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareFacebook(context, artist);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlShareTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareTwitter(context, artist);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlShareWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareWhatsApp(context, artist);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlShareAppInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareAppInvite(context, artist);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlShareMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TRDShareUtils.shareNative(context, artist);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same layout and buttons as the song and artist overloads, sharing a playlist.
     */
    public static void showShareDialog(final Context context, final Playlists playlist) {
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.PopUpDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calmerix_common_popup_share);

        // One listener serves all five rows and picks the channel from the clicked view's id, so
        // adding a row means adding both a case here and a setOnClickListener call below.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rlShareFacebook:
                        TRDShareUtils.shareFacebook(context, playlist);
                        break;
                    case R.id.rlShareTwitter:
                        TRDShareUtils.shareTwitter(context, playlist);
                        break;
                    case R.id.rlShareWhatsapp:
                        TRDShareUtils.shareWhatsApp(context, playlist);
                        break;
                    case R.id.rlShareAppInvite:
                        TRDShareUtils.shareAppInvite(context, playlist);
                        break;
                    case R.id.rlShareMore:
                        TRDShareUtils.shareNative(context, playlist);
                        break;
                }
                // Runs after the switch for every click, so the sheet closes whichever row was
                // tapped.
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.rlShareFacebook).setOnClickListener(listener);
        dialog.findViewById(R.id.rlShareTwitter).setOnClickListener(listener);
        dialog.findViewById(R.id.rlShareWhatsapp).setOnClickListener(listener);
        dialog.findViewById(R.id.rlShareAppInvite).setOnClickListener(listener);
        dialog.findViewById(R.id.rlShareMore).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Builds the playlist-name dialog but does not show it; the caller calls show(). Its buttons
     * do not dismiss, so the callback must read the name from etPlaylistName and close the dialog
     * itself, for example keeping it open when the name is empty. The context must not be null,
     * because its assets are read.
     */
    public static Dialog showNewPlaylistDialog(final Context context, final CalmerixDialogCallback mCallback) {
        final Dialog dialog = new Dialog(context, R.style.PopUpDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calmerix_common_popup_playlist_new);
        EditText mNamePlalist = ((EditText)dialog.findViewById(R.id.etPlaylistName));
        // The font is loaded from the app's assets on every call; the file must exist there or
        // createFromAsset throws.
        mNamePlalist.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Medium.otf"));

        // Unlike the other dialogs, no dismiss happens here, so the positive callback decides
        // whether the dialog stays open.
        dialog.findViewById(R.id.common_popup_choice_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onPositiveButtonClick(dialog);
            }
        });
        dialog.findViewById(R.id.common_popup_choice_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onNegativeButtonClick(dialog);
            }
        });
        return dialog;
    }

    /**
     * The new-playlist dialog with the playlist's current name filled in and selected. Like it, it
     * is returned without being shown.
     */
    public static Dialog showEditPlaylistDialog(final Context context, final CalmerixDialogCallback mCallback, Playlists playlist) {
        // Reuses the new-playlist dialog, including its callback wiring, and only pre-fills the
        // field. The playlist must not be null.
        Dialog dialog = showNewPlaylistDialog(context, mCallback);
        EditText mNamePlalist = ((EditText)dialog.findViewById(R.id.etPlaylistName));
        mNamePlalist.setText(playlist.getName());
        mNamePlalist.setSelectAllOnFocus(true);
        return dialog;
    }


    /**
     * Shows a notice naming the playlist that a song was added to, and closes it by itself after
     * 2500 ms or when tapped. The dialog is returned already showing.
     */
    public static Dialog showSongAddedDialog(final AppCompatActivity context, String playlistName) {
        final Dialog dialog = new Dialog(context, R.style.PopUpDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calmerix_common_popup_playlist_added);

        ((TextView)dialog.findViewById(R.id.tvPlaylistName)).setText("\"" +playlistName+ "\"");

        // The Handler binds to the calling thread's Looper, so this method must run on the main
        // thread or another thread with a Looper.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The timer may fire after the user has already closed the notice, so dismiss is
                // only tried while it is still showing.
                if(dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException iae) {
                        TLog.d(BaseActivity.class, "Activity destroyed. doing nothing");
                    }
                }
            }
        };
        // Removes the pending auto-close when the notice is closed by a tap, so the runnable is
        // not kept queued holding the dialog and its activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacks(runnable);
            }
        });

        // Tapping anywhere on the container closes the notice early, which also cancels the timer
        // through the dismiss listener above.
        dialog.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The timer is posted before show(); 2500 ms is how long the notice stays up when nobody
        // taps it.
        handler.postDelayed(runnable, 2500);
        dialog.show();
        return dialog;
    }

    /**
     * Invite sheet with two paths. The Facebook row invites the user's invitable Facebook friends
     * in batches. The app-invite row opens the Google App Invites screen with the user's referral
     * deep link.
     */
    public static void showAppInviteDialog(final BaseActivity act) {
        if (act == null) {
            return;
        }
        final Dialog dialog = new Dialog(act, R.style.PopUpDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calmerix_common_popup_appinvites);

        dialog.findViewById(R.id.rlShareFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the Graph API for the user's invitable friends, using the access token held
                // by act.mSimpleFacebook. The callback below runs only after executeAsync further
                // down has sent the request.
                GraphRequest request = GraphRequest.newGraphPathRequest(
                        act.mSimpleFacebook.getAccessToken(),
                        "/me/invitable_friends",
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                TLog.d(this, "Completed: " + response.toString());
                                // Collects friend ids from the response's "data" array. A missing
                                // array or field throws JSONException, which is caught below, so
                                // no invites are sent at all.
                                final ArrayList<String> mSelectedUsers = new ArrayList<>();
                                try {
                                    JSONArray jarray = response.getJSONObject().getJSONArray("data");
                                    for (int i = 0; i < jarray.length(); i++) {
                                        String token = jarray.getJSONObject(i).getString("id");
                                        String name = jarray.getJSONObject(i).getString("name");
                                        // Debug builds only invite the test accounts
                                        if (BuildConfig.DEBUG_MODE) {
                                            // In debug builds only the two named accounts are
                                            // kept, so real friends are not invited from test
                                            // builds.
                                            if (name.equals("Test User One") || name.equals("Test User Two")) {
                                                mSelectedUsers.add(token);
                                            }
                                        } else {
                                            mSelectedUsers.add(token);
                                        }
                                    }
                                    // Invites are sent in batches of at most 50 ids. For example,
                                    // 120 ids give batches of 50, 50 and 20, and an empty list
                                    // sends nothing.
                                    final int chunkSize = 50;
                                    ArrayList<String> tokens = new ArrayList<String>();
                                    for(int i=0; i < mSelectedUsers.size(); i++) {
                                        tokens.add(mSelectedUsers.get(i));
                                        // tokens is cleared after each batch, so its size reaches
                                        // a multiple of 50 only at exactly 50. The last index
                                        // flushes the remainder.
                                        if(tokens.size() % chunkSize == 0 || i == mSelectedUsers.size() -1) {
                                            ArrayList<String> inviteTokens = new ArrayList<String>();
                                            // The batch is copied because tokens is cleared right
                                            // after FacebookInvite is created.
                                            inviteTokens.addAll(tokens);
                                            // The invite uses AccessToken.getCurrentAccessToken()
                                            // and not the token used for the friend query, so a
                                            // current Facebook session must exist when the
                                            // response arrives.
                                            new FacebookInvite(AccessToken.getCurrentAccessToken().getToken(),
                                                    inviteTokens, new FacebookInvite.InviteFriendsCallback() {
                                                @Override
                                                public void onInviteSuccess(int nInvites) {
                                                    TLog.d(FacebookInviteFragment.class, "Invited " + nInvites + " peeps");
                                                    Answers.getInstance().logInvite(new InviteEvent()
                                                        .putMethod("facebook")
                                                        .putCustomAttribute("nInvites", nInvites));

                                                    // Each successful batch is reported to Answers, to
                                                    // the app's Analytics tracker (category "events",
                                                    // action "Invite-Inside", the count as value) and to
                                                    // the backend below.
                                                    Tracker t = ((CalmerixApplication) act.getApplication()).getTracker(CalmerixApplication.TrackerName.CALMERIX_TRACKER);
                                                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                                                    builder.setCategory("events");
                                                    builder.setAction("Invite-Inside");
                                                    builder.setValue(nInvites);
                                                    t.send(builder.build());

                                                    // The backend gets the invite count as a string, a
                                                    // fixed source tag and the UI language from
                                                    // R.string.lang.
                                                    HashMap<String, String> mParams = new HashMap<>();
                                                    mParams.put("value", "" + nInvites);
                                                    mParams.put("source", "facebook_android_invite");
                                                    mParams.put("lang", act.getString(R.string.lang));
                                                    // The task's callbacks are all empty, so the result
                                                    // of the backend call is ignored; the post is only
                                                    // recorded.
                                                    new SimpleTask((CalmerixApplication)act.getApplication(), new SimpleTask.SimpleTaskHelper() {
                                                        @Override
                                                        public void onPreExecute() {
                                                        }
                                                        @Override
                                                        public void backgroundPreExecute() {
                                                        }
                                                        @Override
                                                        public void backgroundPostExecute(int status, String result) {
                                                        }
                                                        @Override
                                                        public void mainPostExecute(int status, String result) {
                                                        }
                                                    }, String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/invite/mails"), 2, mParams).execute();
                                                }
                                                @Override
                                                public void onInviteFail(String error) {
                                                }
                                            });
                                            tokens.clear();
                                        }
                                    }
                                } catch (JSONException je) {
                                    // A parse failure is only printed, so the user gets no
                                    // feedback and no invites go out.
                                    je.printStackTrace();
                                }
                            }
                        }
                );
                // Asks for names and 200-pixel-wide pictures, up to 5000 friends in one page;
                // friends past that limit are not read.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,picture.width(200)");
                parameters.putString("limit", "5000");
                request.setParameters(parameters);
                request.executeAsync();
                // The sheet closes right away while the request runs in the background, so the
                // user does not wait for the Graph response.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rlShareAppInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invitation carries the app name, a localized message and a deep link ending
                // in this user's referral code from CalmerixPreferences, so installs from the
                // invite can be credited to the user.
                Intent intent = new AppInviteInvitation.IntentBuilder(act.getString(R.string.app_name))
                        .setMessage(act.getString(R.string.appinvite_message))
                        .setDeepLink(Uri.parse("https://musicapp.example/referral/" + CalmerixPreferences.getInstance(act).getReferral()))
                        .build();
                try {
                    // The result comes back to act's onActivityResult with request code 20, where
                    // it must be handled.
                    act.startActivityForResult(intent, 20);
                    dialog.dismiss();
                } catch (Exception e) {
                    // If the invite screen cannot start, for example when Google Play services are
                    // too old to handle the intent, a toast asks the user to update and the sheet
                    // still closes.
                    Toast.makeText(act, R.string.update_google_services, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * A popup pushed to the user (PlayerActivity, InvestActivity): its title, its paragraphs and its
     * image, with an OK button.
     */
    public static void showPopupDialog(final Activity context, Popup popup) {
        // Joins the non-empty paragraphs with a blank line between them. For example, "A", an
        // empty second paragraph and "C" give "A\n\nC".
        String text = "";
        // Null and empty paragraphs are both skipped by TextUtils.isEmpty. If all three are empty,
        // text stays "" and detailDialog hides the message view.
        for (String paragraph : new String[]{popup.getFirstParagraph(), popup.getSecondParagraph(), popup.getThirdParagraph()}) {
            if (!TextUtils.isEmpty(paragraph))
                text += (text.isEmpty() ? "" : "\n\n") + paragraph;
        }
        // Only an OK button, with no callback, so tapping it just closes the popup.
        Dialog dialog = detailDialog(context, popup.getTitle(), text, context.getString(R.string.ok_button), null, null);
        // The image view stays hidden unless the popup has a non-empty image URL.
        if (!TextUtils.isEmpty(popup.getImage()))
            showImage(dialog, popup.getImage());
        dialog.show();
    }

    /** A badge's dialog (feed challenge rows): its image, its name and its level; returned without being shown. */
    public static Dialog showChallengeDialog(final Activity context, String name, int level, Image images) {
        // The level is formatted into the profile_level_description string, and the image URL is
        // whatever Utils.getMyImage returns for the badge's images.
        Dialog dialog = detailDialog(context, name, context.getString(R.string.profile_level_description, level), context.getString(R.string.ok_button), null, null);
        showImage(dialog, Utils.getMyImage(context, images));
        return dialog;
    }

    /** The common dialog with the adapter's rows listed under the message, shown. */
    public static void showListViewDialog(final Activity context, String title, String message, String positivebtn,
                                          String negativebtn, ListAdapter adapter, final CalmerixDialogCallback callback) {
        // Builds the detail layout with buttons and callback, then reveals its list, which is
        // hidden until an adapter is set here.
        Dialog dialog = detailDialog(context, title, message, positivebtn, negativebtn, callback);
        ListView list = (ListView) dialog.findViewById(R.id.common_popup_list);
        // The adapter's rows appear under the message; the dialog does not copy the data, so
        // changes reported by the adapter still reach the list.
        list.setAdapter(adapter);
        list.setVisibility(View.VISIBLE);
        dialog.show();
    }

    /** The list dialog without buttons. */
    public static void showListViewDialog(Activity context, String title, String message, ListAdapter adapter, CalmerixDialogCallback callback) {
        // Both labels are null, so detailDialog hides both buttons.
        showListViewDialog(context, title, message, null, null, adapter, callback);
    }

    /**
     * A store add-on's details: its picture, title and description, and its price in coins on the
     * button that hands the item to the callback.
     */
    public static void showAddonsDialog(Activity context, final StoreItem item, final CalmerixStoreDialogCallback callback) {
        // The price is formatted into the store_popup_price string and becomes the only button; a
        // null negative label hides the cancel button.
        Dialog dialog = detailDialog(context, item.getTitle(), item.getDescription(), context.getString(R.string.store_popup_price, item.getPrice()), null,
                new CalmerixDialogCallback() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        // Adapts the common callback to the store callback. By this point
                        // detailDialog has already dismissed the dialog, so onCoinsClick gets a
                        // closed dialog and the item that was shown.
                        callback.onCoinsClick(dialog, item);
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {
                    }
                });
        // The image URL is whatever Utils.getMyImage returns for the item's image.
        showImage(dialog, Utils.getMyImage(context, item.getImage()));
        dialog.show();
    }

    /** A store good's details, shown as an add-on's. */
    public static void showGoodsDialog(Activity context, StoreItem item, CalmerixStoreDialogCallback callback) {
        // Goods use the same dialog and the same coin callback as add-ons.
        showAddonsDialog(context, item, callback);
    }

    /**
     * The common dialog's title, message and buttons (a null label hides a button, an empty message
     * its view) in the layout that also has an image and a list; not shown yet. A null callback is
     * not called.
     */
    private static Dialog detailDialog(final Activity context, String title, String message, String positivebtn,
                                       String negativebtn, final CalmerixDialogCallback callback) {
        // Same window setup as the other dialogs, but with the detail layout, which also holds the
        // image and list views that the callers reveal.
        final Dialog dialog = new Dialog(context, R.style.PopUpDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calmerix_common_popup_detail);
        ((TextView) dialog.findViewById(R.id.common_popup_choice_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.common_popup_choice_message)).setText(message);
        // An empty or null message hides its view, so a title-only popup leaves no blank gap.
        dialog.findViewById(R.id.common_popup_choice_message).setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        String[] labels = {positivebtn, negativebtn};
        int[] ids = {R.id.common_popup_choice_confirm_btn, R.id.common_popup_choice_cancel_btn};
        // Index 0 is the confirm button and index 1 the cancel button; labels and ids must stay in
        // the same order.
        for (int i = 0; i < 2; i++) {
            // A final copy of the loop test is needed so each listener remembers which button it
            // belongs to.
            final boolean positive = i == 0;
            TextView button = (TextView) dialog.findViewById(ids[i]);
            button.setVisibility(labels[i] == null ? View.GONE : View.VISIBLE);
            // A null label hides the button and clears its text; otherwise the label is
            // upper-cased, so "buy" shows as "BUY".
            button.setText(labels[i] == null ? "" : labels[i].toUpperCase());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback, so callers such as the store
                    // dialog get an already-closed dialog.
                    dialog.dismiss();
                    if (callback != null && positive)
                        callback.onPositiveButtonClick(dialog);
                    else if (callback != null)
                        callback.onNegativeButtonClick(dialog);
                }
            });
        }
        return dialog;
    }

    /**
     * Makes the image slot visible and starts loading the URL into it, using the display options
     * in CalmerixApplication.challengesImagesLoader.
     */
    private static void showImage(Dialog dialog, String url) {
        ImageView image = (ImageView) dialog.findViewById(R.id.common_popup_image);
        image.setVisibility(View.VISIBLE);
        // displayImage returns without waiting for the load, so a dialog can be shown before its
        // picture appears.
        TPImageService.imageLoader.displayImage(url, image, CalmerixApplication.challengesImagesLoader);
    }
}
