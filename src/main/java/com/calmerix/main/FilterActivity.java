/*
 * Keeps the filter choices of each tab, a map from tab position to its FilterHelper list, and
 * turns them into request parameters. getNumberOfFields and getFields let a caller walk one tab's
 * filters by index. saveFilters joins chosen genres into one comma-separated string and hands it
 * to the application.
 */
package com.calmerix.main;

import android.text.TextUtils;
import android.util.Pair;

import com.calmerix.CalmerixApplication;
import com.calmerix.discover.FilterFragment;
import com.calmerix.player.CalmerixPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FilterActivity extends CalmerixPlayerActivity {

   public HashMap<Integer, ArrayList<FilterFragment.FilterHelper>> mFilters = new HashMap<>();

   /**
    * A tab without an entry counts as having 0 fields.
    */
   public int getNumberOfFields(int tabPosition) {
      ArrayList<FilterFragment.FilterHelper> helper = mFilters.get(tabPosition);
      if (helper != null){
         return helper.size();
      }
      else {
         return 0;
      }


   }

   public Pair<String, String> getFields(int tabPosition, int keyPosition) {
      ArrayList<FilterFragment.FilterHelper> helper = mFilters.get(tabPosition);
      Pair<String, String> data;
      if (helper != null) {
         // A genre filter yields an empty pair here; genres go through saveFilters instead.
         if (helper.get(keyPosition).filter.getKey().equals("genre")) {
            data = new Pair<>("", "");
         } else {
            String temp = "";
            // Joins the ids with commas and then drops the trailing one: ids [3, 7] give "3,7,",
            // then "3,7"; no ids give "".
            for (int i = 0; i < helper.get(keyPosition).getIds().size(); i++) {
               temp += helper.get(keyPosition).getIds().get(i) + ",";
            }
            if (!temp.equals("")) {
               temp = temp.substring(0, temp.length() - 1);
            }
            // The key comes from getGeneralFilter, not from the filter checked for "genre" above.
            data = new Pair<>(helper.get(keyPosition).getGeneralFilter().getKey(), temp);
         }
      }
      else {
         data = new Pair<>("", "");
      }

      return data;
   }

   public void saveFilters(ArrayList<String> genres) {


      String temp = "";
      for (int i = 0; i < genres.size(); i++) {
         temp += genres.get(i) + ",";
      }

      // Strips one trailing comma, then one leading comma: ["", "b"] gives ",b,", then ",b", then
      // "b"; [""] gives "," and ends as "".
      if (!temp.equals("")) {
         if (temp.lastIndexOf(",") == temp.length() - 1) {
            temp = TextUtils.substring(temp, 0, temp.length() - 1);
         }
         if (temp.indexOf(",") == 0 && temp.length() > 1) {
            temp = TextUtils.substring(temp, 1, temp.length());
         }
      }

      CalmerixApplication.saveGenres(temp);
   }

}
