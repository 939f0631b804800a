/*
 * Loads the current user into editable fields and a photo, lets the user pick a birth date in a
 * date picker and a new photo from the camera or the gallery, and posts every field at once when
 * commitProfileChanges runs. The photo choice goes out through the host activity, which handles
 * the permission answer and the activity result and then calls setPictureChoosed; that value
 * becomes mPicture. mActivity is set in onCreateView and cleared in onDetach, and the request
 * callback checks it so that a late reply does not touch the views. The loading view is shown
 * while a request runs and hidden on either reply.
 */
package com.calmerix.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.main.BaseActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import pt.fenvenor.web.TPWebServiceRequester;

/**
 * Edits the signed-in user's names, biography, location, birth date and photo, saved with one POST
 * to v1.2/me from the action bar's save item. A new photo comes Base64-encoded from SettingsActivity.
 */
public class SettingsEditProfileFragment extends Fragment {

    /**
     * The host, cast in onCreateView and set back to null in onDetach; the callback and
     * chooseProfilePic test it before any use.
     */
    private SettingsActivity mActivity;
    private ImageView ivPhoto;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etBiography;
    private EditText etLocation;
    private TextView tvBirth;
    private View vLoading;

    /**
     * Seeds the date picker: it starts at the current date and then holds the last picked date, so
     * reopening the picker shows that date.
     */
    private Calendar mBirthCal = Calendar.getInstance();
    /**
     * "yyyy-MM-dd" once picked here. Null and empty values are not sent, so unchanged parts stay.
     */
    private String mBirth;
    /**
     * Base64 PNG of a newly chosen photo; null while the photo is unchanged.
     */
    private String mPicture;

    /**
     * The answer is the updated user, stored as the current one.
     */
    private AppWebServiceCallback editMeCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            // Reads the first element of the reply array as the updated User.
            User user = (User) ((Object[]) response)[0];
            // Stored before the views are checked, so the saved user is kept even when the
            // fragment has already been detached.
            CalmerixApplication.me.saveMe(user);
            // ProfileActivity reloads the user on its next resume.
            CalmerixApplication.userUpdated();

            if (mActivity != null) {
                hideLoadingView();
                Toast.makeText(mActivity, getString(R.string.settings_profile_saved), Toast.LENGTH_SHORT).show();
                // Back to the settings list, or out of the activity when it opened on this screen.
                if (isResumed())
                    mActivity.onBackPressed();
            }
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {
            // Only the UI reacts here: nothing is retried, and the entered values stay in the
            // fields for another save.
            if (mActivity != null) {
                Toast.makeText(mActivity, TextUtils.isEmpty(message) ? getString(R.string.error_generic) : message, Toast.LENGTH_SHORT).show();
                hideLoadingView();
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_edit_profile, container, false);
        // The cast fails under any other host; the action bar calls below need SettingsActivity.
        mActivity = (SettingsActivity) getActivity();

        // The save item calls commitProfileChanges.
        mActivity.setActionBarMenuResource(R.menu.menu_settings_edit_save);
        mActivity.setActionBarTitleText(getString(R.string.label_edit_profile));

        ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
        etFirstName = (EditText) v.findViewById(R.id.etFirstName);
        etLastName = (EditText) v.findViewById(R.id.etLastName);
        etBiography = (EditText) v.findViewById(R.id.etBiography);
        etLocation = (EditText) v.findViewById(R.id.etLocation);
        tvBirth = (TextView) v.findViewById(R.id.tvBirth);
        vLoading = v.findViewById(R.id.vLoading);

        // With no current user the fields stay blank and the photo keeps its layout default.
        User user = CalmerixApplication.getCurrentUser();
        if (user != null) {
            etFirstName.setText(user.getFirstName());
            etLastName.setText(user.getLastName());
            etBiography.setText(user.getBiography());
            // Only the city is shown, and the same field is posted back as "location"; the nested
            // location may be null.
            if (user.getLocation() != null)
                etLocation.setText(user.getLocation().getCity());
            // getMyImage picks the profile image URL for this screen's density and falls back to
            // the other size.
            if (user.getImages() != null)
                CalmerixApplication.imageLoader.displayImage(Utils.getMyImage(mActivity, user.getImages().getProfileImage()), ivPhoto, CalmerixApplication.userImagesLoader);
        }

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseProfilePic();
            }
        });
        tvBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment picker = new DatePickerFragment();
                picker.setParams(new DatePickerFragment.DateCallback() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Kept so that the next picker opens at this date instead of today.
                        mBirthCal.set(year, month, day);
                        // The month comes zero-based.
                        mBirth = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                        tvBirth.setText(mBirth);
                    }
                }, mBirthCal);
                picker.show(getFragmentManager(), "datePicker");
            }
        });
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that replies arriving after detach skip the UI work instead of using an
        // activity that is gone.
        mActivity = null;
    }

    /**
     * Posts every field in one request along with the access token. The texts are trimmed, and
     * mBirth and mPicture go as they stand. "fields" names the user parts the reply should carry,
     * and "image_size" asks for both image densities. The callback stores that reply as the
     * current user, so a part left out of "fields" would be missing from it.
     */
    public void commitProfileChanges() {
        showLoadingView();
        AppWebServiceRequester.startRequest(mActivity, AppWebServiceRequester.REQUEST_POST_EDIT_ME,
                TPWebServiceRequester.WEB_SERVICE_REQUEST_POST, editMeCallback, null,
                new Pair<>("access_token", CalmerixApplication.getAccessToken()),
                new Pair<>("first_name", etFirstName.getText().toString().trim()),
                new Pair<>("last_name", etLastName.getText().toString().trim()),
                new Pair<>("biography", etBiography.getText().toString().trim()),
                new Pair<>("location", etLocation.getText().toString().trim()),
                new Pair<>("birth", mBirth),
                new Pair<>("image", mPicture),
                new Pair<>("fields", "images,email,birth,location,gender,wallet,biography,user_stats,subscription,genres,slots,followers,following"),
                new Pair<>("lang", getString(R.string.lang)), new Pair<>("image_size", "@mdpi,@hdpi"));
    }

    /**
     * Without the storage permission it is asked for first; SettingsActivity stores the answer and
     * calls this again on a grant. Then the camera (request 1) or the gallery (request 2) is
     * offered; SettingsActivity receives the result.
     */
    public void chooseProfilePic() {
        // Returns without doing anything when the fragment is detached, because there is no
        // activity to show the dialog on.
        if (mActivity == null)
            return;
        // The permission is needed because the camera photo is written to the shared public
        // Pictures folder.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BaseActivity.PERMISSION_EXTERNAL_STORAGE);
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setItems(new String[]{getString(R.string.settings_photo_camera), getString(R.string.settings_photo_gallery)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // which is 0 for the camera item and 1 for the gallery item, in the order
                        // of the array above; the request code below is therefore 1 or 2.
                        if (which == 0) {
                            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            dir.mkdirs();
                            // The current time in the name gives each capture its own file.
                            File photo = new File(dir, "profile_" + System.currentTimeMillis() + ".jpg");
                            // SettingsActivity reads the photo from here and deletes it once encoded.
                            SettingsActivity.PROFILE_PHOTO_PATH = Uri.fromFile(photo);
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera app writes it through the app's file provider: a file: uri may not leave the app.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".photos", photo));
                        } else {
                            // The picker returns the chosen image's content uri in the result
                            // data.
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        // Started from the activity, so the request code reaches it unchanged.
                        mActivity.startActivityForResult(intent, which + 1);
                    }
                }).show();
    }

    /**
     * Keeps the encoded photo for the next save and shows it at once by decoding the same bytes
     * back into a bitmap. Base64.decode throws IllegalArgumentException on malformed text.
     * decodeByteArray returns null for bytes that are not an image, which clears the view.
     */
    public void setPictureChoosed(String base64) {
        mPicture = base64;
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        ivPhoto.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        hideLoadingView();
    }

    /**
     * Shown by commitProfileChanges; hidden by either reply of the callback and by
     * setPictureChoosed.
     */
    public void showLoadingView() {
        vLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        vLoading.setVisibility(View.GONE);
    }
}
