/*
 * Renders each Badge of a profile as a row showing its icon and name. Rows are recycled through a
 * ViewHelper holder kept in a view tag, and the badge itself is stored in a second tag on the row.
 * On one's own profile, each row's activated state follows the badge's active flag; for other
 * users every row gets a black background.
 */
package com.calmerix.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Badge;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class ProfileBadgesAdapter extends ArrayAdapter<Badge> {

    private Context mContext;
    private List<Badge> mBadgeList;
    private int mResource;
    private boolean mIsSameUser;

    public ProfileBadgesAdapter(Context context, int resource, List<Badge> objects, boolean isSameUser) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mBadgeList = objects;
        mIsSameUser = isSameUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHelper holder = null;
        Badge mBadge = mBadgeList.get(position);

        if(row ==  null){
            holder = new ViewHelper();
            // The context must be a ProfileActivity, since its inflater is used; any other context
            // throws ClassCastException here.
            row = (((ProfileActivity)mContext).getLayoutInflater().inflate(mResource,parent,false));
            holder.badgeIcon = (ImageView) row.findViewById(R.id.fragment_profile_badge_image);
            holder.badgeTitle = (TPFontableTextView) row.findViewById(R.id.fragment_profile_badge_title);
            row.setTag(R.string.profile_badges_holder_tag,holder);
        }

        // The holder is read back from the tag on every call, for new and recycled rows alike.
        holder = (ViewHelper)row.getTag(R.string.profile_badges_holder_tag);
        // The badge tag is replaced on each bind, so it names the badge currently shown, even on
        // recycled rows.
        row.setTag(R.string.profile_badges_object_tag, mBadge);

        if (mIsSameUser){
            // Only an active value of exactly 1 activates the row. Any other value clears it,
            // which also resets recycled rows.
            if (mBadge.getActive() == 1){
                row.setActivated(true);
            } else {
                row.setActivated(false);
            }
        } else {
            row.setBackgroundResource(R.color.calmerix_black);
        }


        // Utils.getMyImage picks the image from the badge's images, and the shared
        // badgeItemImagesLoader options govern how it is loaded.
        TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, mBadge.getImages()), holder.badgeIcon, CalmerixApplication.badgeItemImagesLoader);
        holder.badgeTitle.setText(mBadge.getName());
        return row;
    }

    private class ViewHelper {
        public ImageView badgeIcon;
        public TPFontableTextView badgeTitle;
    }
}
