/*
 * Shows one circle post with its paged comment thread. The post comes either as a parcel in the
 * launching intent or from artist and post slugs (deep link or extra) that fetchPost resolves
 * first. Once the post is known, mItems is seeded with the post and a null loading row, handed to
 * CommentsAdapter, and filled page by page by fetchComments as the endless scroll listener asks
 * for more. Circle and artist data load independently; when they arrive they refresh the stats,
 * hide the join header for pledgers and redraw the list. Join and like actions go through mState,
 * while reply, edit, delete and download call the API or the system download service directly.
 */
package com.calmerix.circles;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.database.Artist;
import com.calmerix.database.circles.ArtistCircle;
import com.calmerix.database.circles.CircleAttachment;
import com.calmerix.database.circles.CirclePost;
import com.calmerix.database.circles.PostComment;
import com.calmerix.endlessutils.EndlessRecyclerOnScrollListener;
import com.calmerix.main.JoinCircleActivity;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.ArtistApi;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.network.api.models.PointlessArtistWrapper;
import com.calmerix.util.CropCircleTransformation;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Response;

/**
 * DeepLinkDispatch delivers the two path segments as the artist_slug and post_slug extras,
 * together with the is_deep_link_flag boolean that onCreate checks to take the slug-only path.
 */
@DeepLink("https://musicapp.example/{artist_slug}/circle/post/{post_slug}")
public class ArtistCirclePostActivity extends JoinCircleActivity {
    /**
     * Tells editComment and deleteComment to change a top-level comment; any other value,
     * including ACTION_SUBCOMMENT, is handled as a subcomment.
     */
    public static final int ACTION_COMMENT = 1;
    public static final int ACTION_SUBCOMMENT = 2;
    public static final String EXTRA_CIRCLE_POST = "artist_circle_post";
    public static final String EXTRA_CIRCLE = "artist_circle";
    public static final String EXTRA_ARTIST_SLUG = "artist_slug";
    public static final String EXTRA_POST_SLUG = "post_slug";
    public static final String EXTRA_ARTIST = "artist";
    /**
     * Comment pages are numbered from 1, with PAGE_SIZE comments asked for per request.
     */
    private static final int PAGE_INITIAL = 1;
    private static final int PAGE_SIZE = 10;
    public CirclePost mPost;
    @Bind(R.id.lvComments)
    RecyclerView lvComments;
    @Bind(R.id.ivAvatar)
    ImageView ivAvatar;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.tvDate)
    TextView tvDate;
    @Bind(R.id.tvJoinCircle)
    TextView tvJoinCircle;
    @Bind(R.id.rlHeader)
    RelativeLayout rlHeader;
    @Bind(R.id.tvFans)
    TextView tvFans;
    @Bind(R.id.tvPledged)
    TextView tvPledged;
    String mArtistSlug;
    String mPostSlug;
    public ArtistApi api;
    public ArtistCircle mCircle;
    public EndlessRecyclerOnScrollListener mRecyclerOnScrollListener;
    /**
     * Adapter rows: index 0 is the post itself and the rest are comments in load order. Null
     * entries are loading rows that fetchComments strips whenever a page answers.
     */
    ArrayList<CommentsAdapter.CommentAdapterItem> mItems;
    /**
     * Chosen once in the constructor from the login status at that moment, and never reassigned in
     * this class.
     */
    ArtistCirclePostActivityState mState;
    public boolean isPosting = false;
    public boolean isPostingReply = false;
    /**
     * Assigned in downloadFile before the completion receiver can run, since the receiver queries
     * it.
     */
    DownloadManager manager;
    /**
     * Holds the attachment across the storage-permission request so the grant callback can start
     * its download.
     */
    CircleAttachment desiredFile;
    long downloadReference;

    public ArtistCirclePostActivity() {
        if (CalmerixApplication.isLogged()) {
            mState = new ArtistCirclePostActivityLogged(this);
        } else {
            mState = new ArtistCirclePostActivityGuest(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_circle_post);
        // The base layout's toolbar hosts the share item of onCreateOptionsMenu.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ButterKnife.bind(this);

        // Every fetch and comment action below goes through this Retrofit service, so it is
        // created before any request starts.
        api = ApiManager.getInstance(this).retro.create(ArtistApi.class);

        // A deep link carries only slugs, so the post is loaded first and fetchPost builds the
        // list once it arrives.
        if(getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            mArtistSlug = getIntent().getExtras().getString(EXTRA_ARTIST_SLUG);
            mPostSlug = getIntent().getExtras().getString(EXTRA_POST_SLUG);
            fetchPost();
        } else {

            if (getIntent().getExtras() != null) {
                mPost = getIntent().getExtras().getParcelable(EXTRA_CIRCLE_POST);
                mCircle = getIntent().getExtras().getParcelable(EXTRA_CIRCLE);
                mArtistSlug = getIntent().getExtras().getString(EXTRA_ARTIST_SLUG);
                mArtist = getIntent().getExtras().getParcelable(EXTRA_ARTIST);
                mPostSlug = getIntent().getExtras().getString(EXTRA_POST_SLUG);
                // A post slug outranks any parcelled post. The post is reloaded, and the rest of
                // this method is skipped because fetchPost does the same setup on success.
                if (mPostSlug != null) {
                    fetchPost();
                    return;
                }

                // A missing circle or artist is fetched in the background. Their callbacks update
                // the stats and header and redraw the list later.
                if (mCircle == null)
                    fetchCircle();
                else {
                    setCircleStats();
                }
                if (mArtist == null) {
                    fetchArtist();
                    TLog.d("Artist Post Act", "Fetching the artist: " + mArtistSlug);
                }

            }

            mItems = new ArrayList<>();

            // Row 0 is the post and row 1 a loading row, shown until the first page of comments
            // replaces it.
            mItems.add(mPost);
            mItems.add(null);

            setComments();
            // The page callback uses mRecyclerOnScrollListener, which setContent creates just
            // below. Retrofit delivers callbacks on the main thread, so the callback cannot run
            // before onCreate returns.
            fetchComments(PAGE_INITIAL);
            setContent();

            // Without an artist, the web view waits for fetchArtist, which calls initWebView
            // itself once the artist arrives.
            if(mArtist != null) {
                initWebView();
            }
        }
    }

    @Override
    public void setUpPanel() {
        // The base class's sliding panel is dragged by the auxiliary join bar only.
        sliding.setDragView(findViewById(R.id.rlJoinCircleAux));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_circle_post, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_circle_post_share:
                // Sharing needs both slugs. While either object is still loading, the tap just
                // falls through to the base handling.
                if (mArtist == null || mPost == null)
                    break;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The text follows the @DeepLink pattern on this class, so opening the shared link
                // comes back to this screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://musicapp.example/" + mArtist.getSlug() + "/circle/post/" + mPost.getSlug());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, mArtist.getName()));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Length is counted in UTF-16 chars. A length of 0 toasts "empty", 501 or more toasts "too
     * long", and 1 to 500 passes with no toast.
     */
    public boolean isCommentValid(String comment) {
        boolean valid = false;
        if (comment.length() == 0) {
            Toast.makeText(ArtistCirclePostActivity.this, "Comment is empty!", Toast.LENGTH_SHORT).show();
        } else if (comment.length() > 500) {
            Toast.makeText(ArtistCirclePostActivity.this, "Comment is too long!", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    @OnClick(R.id.tvJoinCircle)
    public void onJoinCircle(View v) {
        // The state object decides what joining means; the guest variant sends the user to login.
        mState.joinCircle();
    }

    @OnClick(R.id.rlHeader)
    public void onHeaderClick(View v) {
        Intent intent = new Intent(this, ArtistActivity.class);

        // Passes whichever artist is loaded at the moment of the tap.
        intent.putExtra(EXTRA_ARTIST, mArtist);

        startActivity(intent);
    }

    public void setContent() {
        // Does nothing while the post is unknown or the activity is finishing, for example after
        // fetchPost has closed the screen.
        if (mPost != null && !isFinishing()) {
            // Loads the owner's mdpi profile image cropped to a circle, showing the big user
            // placeholder until it is ready.
            Glide.with(ArtistCirclePostActivity.this).load(mPost.getOwner().getModel().getImages().getProfileImage().getMdpi()).placeholder(R.drawable.placeholder_user_big).bitmapTransform(new CropCircleTransformation(ArtistCirclePostActivity.this)).into(ivAvatar);
            tvName.setText(mPost.getOwner().getModel().getName());
            // Cuts the timestamp at its first dot so the fractional seconds are dropped and the
            // rest fits the pattern. It reads the result as UTC and formats a minute-resolution
            // relative span, such as "5 minutes ago", into post_date.
            tvDate.setText(getString(R.string.post_date, DateUtils.getRelativeTimeSpanString(org.joda.time.DateTime.parse(mPost.getCreated_at().getDate().split("\\.")[0], DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss").withZoneUTC()).getMillis(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()));

            // Users who already pledge do not see the join header. fetchCircle and fetchArtist
            // apply the same rule when the circle becomes known later.
            if (mCircle != null && mCircle.getPledging_data().isAm_i_pledging()) {
                rlHeader.setVisibility(View.GONE);
            }

            // setLayoutManager installs a vertical manager on the list and returns it, so the
            // endless listener watches the same manager the list uses.
            mRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(setLayoutManager()) {
                @Override
                public void onLoadMore(int current_page) {
                    // Each extra page gets its own loading row before its request is sent.
                    addLoadingView();
                    fetchComments(current_page);
                }
            };

            lvComments.addOnScrollListener(mRecyclerOnScrollListener);
            // Page 1 is loading behind the initial loading row: no later page is asked for
            // before it arrives.
            mRecyclerOnScrollListener.setLoadingView(true);
        }
    }

    public LinearLayoutManager setLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        lvComments.setLayoutManager(layoutManager);

        return layoutManager;
    }

    public void addLoadingView() {
        // Adds a loading row only when the list does not already end in one, so repeated calls
        // still show a single spinner.
        if (mItems.get(mItems.size() - 1) != null)
            mItems.add(null);
        ((CommentsAdapter) lvComments.getAdapter()).setItems(mItems);
    }

    public void fetchComments(int current_page) {
        TLog.d(this, "Fetching Comments PAge: " + current_page);
        HashMap<String, String> mParams = new HashMap<>();


        // Every query value is a string, so the page number and PAGE_SIZE are concatenated into
        // text.
        mParams.put("page", "" + current_page);
        mParams.put("per_page", "" + PAGE_SIZE);
        mParams.put("fields", "images");
        mParams.put("image_size", "@mdpi");


        api.getComments(mArtistSlug, mPost.getSlug(), mParams).enqueue(new retrofit2.Callback<DataListEntity<PostComment>>() {
            @Override
            public void onResponse(Call<DataListEntity<PostComment>> call, Response<DataListEntity<PostComment>> response) {
                // All loading rows are removed before appending, so new comments follow the last
                // real item. A null body just removes the spinner.
                while (mItems.contains(null))
                    mItems.remove(null);
                if (response.body() != null)
                    mItems.addAll(response.body().getData());
                setComments();
                // Clearing the loading flag lets the scroll listener ask for the next page again.
                mRecyclerOnScrollListener.setLoadingView(false);
            }

            @Override
            public void onFailure(Call<DataListEntity<PostComment>> call, Throwable t) {
                TLog.d(ArtistCirclePostActivity.this, "MEssage: " + t.getMessage());
                // On failure nothing is appended, but the loading rows and the flag are still
                // cleared so the list keeps scrolling normally.
                while (mItems.contains(null))
                    mItems.remove(null);
                setComments();
                mRecyclerOnScrollListener.setLoadingView(false);
            }
        });
    }

    public void setComments() {
        // One adapter lives for the whole screen. Later calls hand it the same list, so it redraws
        // the current contents of mItems.
        if (lvComments.getAdapter() != null) {
            ((CommentsAdapter) lvComments.getAdapter()).setItems(mItems);
        } else {
            lvComments.setAdapter(new CommentsAdapter(this, mItems));
        }
    }

    public void like(int like) {
        mState.like(like);
    }

    public void likeComment(int commentId, int like) {
        mState.likeComment(commentId, like);
    }

    public void setCircleStats() {
        tvFans.setText(mCircle.getStats().getPledgers() + "");
        // Whole amounts print without a decimal part: 25.0 rounds to 25, which is equal, so it
        // shows "25". 25.5 rounds to 26, which is not equal, so it shows "25.5".
        if (mCircle.getStats().getAmount() == Math.round(mCircle.getStats().getAmount())) {
            tvPledged.setText(getString(R.string.circle_pledge_value, mCircle.getCurrency().getSymbol(), Math.round(mCircle.getStats().getAmount()) + ""));
        } else {
            tvPledged.setText(getString(R.string.circle_pledge_value, mCircle.getCurrency().getSymbol(), mCircle.getStats().getAmount() + ""));
        }
    }

    public void sendReply(final PostComment comment, final EditText etReply) {
        // isPostingReply blocks a second send until the first answers. Both callbacks reset it,
        // and an invalid comment never sets it.
        if (!isPostingReply) {
            if (isCommentValid(etReply.getText().toString())) {
                isPostingReply = true;
                HashMap<String, String> mParams = new HashMap<>();
                mParams.put("content", etReply.getText().toString());
                // parent_id makes the new comment a reply under the tapped comment, and the
                // adapter files it under that same id.
                mParams.put("parent_id", comment.getId() + "");
                mParams.put("fields", "images");
                mParams.put("image_size", "@mdpi");
                api.sendComment(mPost.getId() + "", mParams).enqueue(new retrofit2.Callback<DataEntity<PostComment>>() {
                    @Override
                    public void onResponse(Call<DataEntity<PostComment>> call, Response<DataEntity<PostComment>> response) {
                        isPostingReply = false;
                        // The flag is already reset here, and an empty body keeps the typed text
                        // so the user can send it again.
                        if (response.body() == null)
                            return;
                        etReply.setText("");
                        ((CommentsAdapter) lvComments.getAdapter()).addSubcomment(comment.getId(), response.body().getData());
                    }

                    @Override
                    public void onFailure(Call<DataEntity<PostComment>> call, Throwable t) {
                        isPostingReply = false;

                    }
                });

            }
        }
    }

    /**
     * Only a successful HTTP status removes the row from the adapter; an error status or a failed
     * call leaves the list unchanged.
     */
    public void deleteComment(final PostComment comment, final int comment_type) {
        api.deleteComment(mPost.getId() + "", comment.getId() + "").enqueue(new retrofit2.Callback<retrofit.client.Response>() {
            @Override
            public void onResponse(Call<retrofit.client.Response> call, Response<retrofit.client.Response> response) {
                if (!response.isSuccessful())
                    return;
                if (comment_type == ACTION_COMMENT) {
                    ((CommentsAdapter) lvComments.getAdapter()).removeComment(comment);
                } else {
                    ((CommentsAdapter) lvComments.getAdapter()).removeSubcomment(comment);
                }
            }

            @Override
            public void onFailure(Call<retrofit.client.Response> call, Throwable t) {

            }
        });
    }

    /**
     * The adapter shows editedText only after the server accepts it. ACTION_COMMENT picks the
     * top-level row, and any other type picks a subcomment.
     */
    public void editComment(final PostComment comment, final String editedText, final int comment_type) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("content", editedText);
        api.editComment(mPost.getId() + "", comment.getId() + "", mParams).enqueue(new retrofit2.Callback<retrofit.client.Response>() {
            @Override
            public void onResponse(Call<retrofit.client.Response> call, Response<retrofit.client.Response> response) {
                if (!response.isSuccessful())
                    return;
                if (comment_type == ACTION_COMMENT) {
                    ((CommentsAdapter) lvComments.getAdapter()).updateComment(comment, editedText);
                } else {
                    ((CommentsAdapter) lvComments.getAdapter()).updateSubcomment(comment, editedText);
                }
            }

            @Override
            public void onFailure(Call<retrofit.client.Response> call, Throwable t) {

            }
        });
    }

    /**
     * Once the circle arrives, this fills the fan and pledge stats, hides the join header for
     * pledgers and redraws every row. A missing body or a failed call leaves mCircle unset.
     */
    public void fetchCircle() {
        TLog.d(this, "Fetching the circle!");
        api.getCircle(mArtistSlug).enqueue(new retrofit2.Callback<DataEntity<ArtistCircle>>() {
            @Override
            public void onResponse(Call<DataEntity<ArtistCircle>> call, Response<DataEntity<ArtistCircle>> response) {
                if (response.body() == null)
                    return;
                mCircle = response.body().getData();
                setCircleStats();
                if (mCircle.getPledging_data().isAm_i_pledging()) {
                    rlHeader.setVisibility(View.GONE);
                }
                lvComments.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<DataEntity<ArtistCircle>> call, Throwable t) {
            }
        });
    }

    public void fetchArtist() {
        HashMap<String, String> params = new HashMap<>();
        // One call asks for a wide field set, including the circle, with both mdpi and hdpi
        // images.
        params.put("fields", "genre,artist_stats,biography,links,approved_at,stats,rankings,rankings_monthly,images,artist,market,number_of_songs,am_i_following,followers,html5url,location,in_market,is_invested,circle,related,created_at");
        params.put("image_size", "@mdpi,@hdpi");

        api.getArtist(mArtistSlug, params).enqueue(new retrofit2.Callback<DataEntity<PointlessArtistWrapper>>() {
            @Override
            public void onResponse(Call<DataEntity<PointlessArtistWrapper>> call, Response<DataEntity<PointlessArtistWrapper>> response) {
                if (response.body() == null)
                    return;
                mArtist = response.body().getData().getArtist();
                // Hides the join header here too, for the case where the circle was known before
                // the artist arrived.
                if(mCircle != null && mCircle.getPledging_data() != null && mCircle.getPledging_data().isAm_i_pledging()) {
                    rlHeader.setVisibility(View.GONE);
                }
                lvComments.getAdapter().notifyDataSetChanged();
                // This is where the web view setup that onCreate deferred runs, now that the
                // artist is known.
                initWebView();
            }

            @Override
            public void onFailure(Call<DataEntity<PointlessArtistWrapper>> call, Throwable t) {

            }
        });
    }

    public void fetchPost() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("fields", "images");
        mParams.put("image_size", "@mdpi,@hdpi");
        api.getPost(mArtistSlug, mPostSlug, mParams).enqueue(new retrofit2.Callback<DataEntity<CirclePost>>() {
            @Override
            public void onResponse(Call<DataEntity<CirclePost>> call, Response<DataEntity<CirclePost>> response) {
                // A missing body or a missing post closes the screen, since nothing can be shown
                // without the post.
                mPost = response.body() == null ? null : response.body().getData();
                if (mPost == null) {
                    finish();
                } else {
                    if (mCircle == null)
                        fetchCircle();
                    if (mArtist == null)
                        fetchArtist();
                    // Same seeding as onCreate: post row, loading row, adapter, first page, then
                    // the header content.
                    mItems = new ArrayList<>();
                    mItems.add(mPost);
                    mItems.add(null);
                    setComments();
                    fetchComments(PAGE_INITIAL);
                    setContent();
                }
            }

            @Override
            public void onFailure(Call<DataEntity<CirclePost>> call, Throwable t) {
                Toast.makeText(ArtistCirclePostActivity.this, "Could not load the post", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    public void showLoadingView() {
        // Tolerates layouts without the loading view; when present, its image rotates with
        // infinite repeat until hideLoadingView hides the container.
        final View v = findViewById(R.id.loading);
        if (v != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotation);
            anim.setRepeatCount(Animation.INFINITE);
            v.findViewById(R.id.loading_image).startAnimation(anim);
            v.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        final View v = findViewById(R.id.loading);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 200 is the request code downloadFile uses for the storage permission.
            case 200: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CalmerixPreferences.getInstance(this).putPreference("permission_photo", true);
                    // desiredFile still holds the attachment from the call that asked for
                    // permission, so the download resumes with it.
                    downloadFile(desiredFile);
                } else {
                    CalmerixPreferences.getInstance(this).putPreference("permission_photo", false);
                }
                return;
            }
        }
    }

    public void downloadFile(CircleAttachment attach) {
        // Stored first because a permission request returns through onRequestPermissionsResult,
        // which reads this field.
        desiredFile = attach;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ArtistCirclePostActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else {
            Toast.makeText(ArtistCirclePostActivity.this, "Downloading " + attach.getFilename(), Toast.LENGTH_SHORT).show();
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // One-shot receiver: on the first completion broadcast it reads that download's status
            // row, closes the cursor and unregisters itself.
            BroadcastReceiver receiverNotificationComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(reference);
                    Cursor c = manager.query(query);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);

                    String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    c.close();

                    unregisterReceiver(this);
                }
            };
            registerReceiver(receiverNotificationComplete, filter);
            manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(desiredFile.getUrl()));
            // Saves to the public Downloads folder under the attachment's own file name, and lists
            // it in the system Downloads UI.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, desiredFile.getFilename());
            request.setVisibleInDownloadsUi(true);
            downloadReference = manager.enqueue(request);
            // Cleared once enqueued; downloadReference keeps the id the download service assigned
            // to this request.
            desiredFile = null;
        }
    }


    /**
     * Actions whose behavior depends on login. The activity forwards join and like calls here
     * without checking the login status itself.
     */
    public interface ArtistCirclePostActivityState {
        void joinCircle();

        void like(int action);

        void likeComment(int comment_id, int action);
    }
}
