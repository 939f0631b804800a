package com.calmerix.database.circles;

import java.util.ArrayList;

/**
 * The replies to a comment: the ones loaded so far and the server's total, which can be higher.
 */
public class Subcomment {

    private int total;

    private ArrayList<PostComment> comments;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Lowers the total by one after a reply was deleted, e.g. 4 becomes 3.
     */
    public void decreaseTotal() {
        total--;
    }

    public ArrayList<PostComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<PostComment> comments) {
        this.comments = comments;
    }
}
