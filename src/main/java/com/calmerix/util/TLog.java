/*
 * Debug logging helpers that write to Android's Log only when BuildConfig.DEBUG_MODE is true; with
 * the flag off, nothing is logged. The Object overloads use the passed object's canonical class
 * name as the tag. The dump methods print the fragment back stack or a fragment list through d.
 */
package com.calmerix.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.calmerix.BuildConfig;

import java.util.List;

public class TLog {

    /**
     * Passing a Class object, as the dump methods do with TLog.class, picks this overload, so the
     * tag becomes "java.lang.Class".
     */
    public static void d(Object o, String message){
        if (BuildConfig.DEBUG_MODE){
            Log.d(o.getClass().getCanonicalName(), message);
        }
    }
    
    public static void d(String tag, String message){
        if (BuildConfig.DEBUG_MODE){
            Log.d(tag, message);
        }
    }
    public static void e(Object o, String message){
        if (BuildConfig.DEBUG_MODE){
            Log.e(o.getClass().getCanonicalName(), message);
        }
    }
    public static void e(String tag, String message){
        if (BuildConfig.DEBUG_MODE){
            Log.e(tag, message);
        }
    }
    public static void v(Object o, String message){
        if (BuildConfig.DEBUG_MODE){
            Log.v(o.getClass().getCanonicalName(), message);
        }
    }
    public static void v(String tag, String message){
        if (BuildConfig.DEBUG_MODE){
            Log.v(tag, message);
        }
    }

    
    public static void drawDivider(){
        if (BuildConfig.DEBUG_MODE){
            Log.d("-----", "--------------------------------------------------");
        }
    }
    
    /**
     * Logs each back-stack entry from top to bottom with its index.
     */
    public static void dumpBackStack(FragmentManager fm, String activity){
        d(TLog.class, "===============================================");
        d(TLog.class, "Fragment Stack for " +activity);
        // Counts down from the top. With 3 entries it prints 2 with the marker, then 1, then 0.
        // Only the highest index is marked as next.
        for(int i=fm.getBackStackEntryCount(); i > 0; i--){
            d(TLog.class, (i-1)+" ==> "+fm.getBackStackEntryAt(i-1).getName()
                    +(i==fm.getBackStackEntryCount() ? " <==== Next on the stack!" : ""));
        }
        if(fm.getBackStackEntryCount() == 0){
            d(TLog.class, "Nothing in the back stack!");
        }
        d(TLog.class, "===============================================");
    }
    
    public static void dumpFragments(List<Fragment> mList, String activity){
        // A null list logs a notice instead of throwing.
        if(mList==null){
            d(TLog.class, "===============================================");
            d(TLog.class, "              Fragments list a null            ");
            d(TLog.class, "===============================================");
        } else {
            d(TLog.class, "============= Dumping all "+mList.size()+ "================");
            d(TLog.class, "Fragment Stack for " +activity);
            
            for(int i=0; i < mList.size(); i++){
                d(TLog.class, "Fragment "+i+": "+mList.get(i).getClass().getName());
            }
            d(TLog.class, "===============================================");
        }
    }
}
