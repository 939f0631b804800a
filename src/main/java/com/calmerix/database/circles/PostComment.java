/*
 * Models a comment with owner, stats, creation time, text, liked flag and a nested block of
 * subcomments, and serves as its own item in the comments list. It is not Parcelable.
 * addSubcomment and containsSubcomment both work on the Subcomment's comment list, and amIOwner
 * compares the owner with the logged-in user.
 */
package com.calmerix.database.circles;

import com.calmerix.CalmerixApplication;
import com.calmerix.circles.CommentsAdapter;

public class PostComment implements CommentsAdapter.CommentAdapterItem {

    private int id;

    private WrapperModel owner;

    private CirclePostStats stats;

    private CreatedAt created_at;

    private String content;

    private boolean have_i_liked;

    private Subcomment subcomments;

    public PostComment() {

    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public WrapperModel getOwner() {
        return owner;
    }

    public void setOwner(WrapperModel owner) {
        this.owner = owner;
    }

    public CirclePostStats getStats() {
        return stats;
    }

    public void setStats(CirclePostStats stats) {
        this.stats = stats;
    }

    public CreatedAt getCreated_at() {
        return created_at;
    }

    public void setCreated_at(CreatedAt created_at) {
        this.created_at = created_at;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHave_i_liked() {
        return have_i_liked;
    }

    public void setHave_i_liked(boolean have_i_liked) {
        this.have_i_liked = have_i_liked;
    }

    public Subcomment getSubcomments() {
        return subcomments;
    }

    public void setSubcomments(Subcomment subcomments) {
        this.subcomments = subcomments;
    }

    /**
     * Appends to the nested list and raises total by one so the two stay in step; subcomments must
     * already be set, or the call throws.
     */
    public void addSubcomment(PostComment comment){
        subcomments.getComments().add(comment);
        subcomments.setTotal(subcomments.getTotal() + 1);
    }
    /**
     * Short-circuit order matters: getCurrentUser is reached only after isLogged is true and the
     * owner type is "user". The numeric owner id becomes a string for the comparison, so id 42
     * matches a user ID of "42".
     */
    public boolean amIOwner() {
        return CalmerixApplication.isLogged() && owner.getType().equals(WrapperModel.MODEL_TYPE_USER) &&
                CalmerixApplication.getCurrentUser().getUserID().equals(""+owner.getModel().getId());
    }

    /**
     * Linear scan that stops at the first subcomment with a matching id; a null subcomment block
     * gives false.
     */
    public boolean containsSubcomment(int id) {
        if (getSubcomments() != null) {
            int i = 0;
            boolean found = false;
            while (!found && i < subcomments.getComments().size()) {
                if (id == subcomments.getComments().get(i).getId()) {
                    found = true;
                } else {
                    i++;
                }
            }
            return found;
        }
        return false;
    }

    @Override
    public PostComment getComment() {
        return this;
    }
}
