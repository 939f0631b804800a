/*
 * Shows StoreItem entries as list rows with a title, a count of uses left and a check mark, and
 * lets at most one row be selected at a time. Rows reuse their inflated views through a ViewHolder
 * stored in the view's tag. A click changes the selected flags on the items themselves and calls
 * notifyDataSetChanged, and the rebinding that follows fades the check mark in or out on each row.
 */
package com.calmerix.invest;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.calmerix.R;
import com.calmerix.database.StoreItem;

import java.util.List;

import pt.fenvenor.views.TPFontableTextView;

public class InvestBoostItemAdapter extends ArrayAdapter<StoreItem>{

	/**
	 * The same list that is passed to ArrayAdapter; the selection state lives in its items.
	 */
	private List<StoreItem> mAddonsList;
	
	private class ViewHolder{
		RelativeLayout 		rowCell;
		TPFontableTextView 	rowTitle;
		TPFontableTextView 	rowSubtitle;
		ImageView 			rowButton;
	};
	
	private Activity mContext;

	private int mResourceId;
		
	public InvestBoostItemAdapter(Context context, int resource, List<StoreItem> objects) {
		super(context, resource, objects);
		this.mContext = (Activity) context;
		this.mResourceId = resource;
		this.mAddonsList = objects;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return mAddonsList==null?0:mAddonsList.size();
	}
	
	@Override
	public View getView (int position, View view, ViewGroup parent)
    {
        final StoreItem item = mAddonsList.get(position);
        
        ViewHolder helper;
        // Only new rows are inflated and looked up; recycled rows take their holder from the tag,
        // because every row is inflated from the same layout.
        if (view == null)
        {
            // Inflates row layout
            helper = new ViewHolder();
            
            view = mContext.getLayoutInflater().inflate(this.mResourceId, parent, false);
            
            helper.rowTitle 	= (TPFontableTextView) 	 view.findViewById(R.id.invest_boost_item_row_title);
            helper.rowSubtitle 	= (TPFontableTextView)   view.findViewById(R.id.invest_boost_item_row_subtitle);
            helper.rowButton 	= (ImageView)    		 view.findViewById(R.id.invest_boost_item_row_check);
            helper.rowCell	    = (RelativeLayout)       view;
            
            view.setTag(helper);
        }
        else
        {
            // View cached on memory
            helper = (ViewHolder)view.getTag();
        }
        
        // Row content
        helper.rowTitle.setText(item.getTitle());
        
        // The first count picks the plural form and the second fills in the number shown.
        helper.rowSubtitle.setText(mContext.getResources().getQuantityString(R.plurals.game_bar_my_items_left, item.getNumberOfUses(),item.getNumberOfUses()));
        
        // The activated state tells the fade-out listener whether the row has been selected again
        // since its animation began.
        if(item.isSelected())
        {
            helper.rowButton.setImageResource(R.drawable.invest_boost_check);
            YoYo.with(Techniques.FadeIn).duration(250).playOn(helper.rowButton);
            helper.rowCell.setActivated(true);
        }
        else
        {
            helper.rowCell.setActivated(false);
            // The fade-out plays on every rebind of an unselected row, including rows that were
            // already unselected.
            YoYo.with(Techniques.FadeOut).duration(250).withListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					helper.rowCell.setSelected(false);
					// Resource 0 clears the check image, unless the row was rebound as selected meanwhile.
					if(!helper.rowCell.isActivated()){
						helper.rowButton.setImageResource(0);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			}).playOn(helper.rowButton);
        }
        
        // Set on item click method
        helper.rowCell.setOnClickListener(new View.OnClickListener() { 
            
        	@Override
            public void onClick(View view)
            {
                // Every other item is cleared, with ids compared ignoring case; items whose id
                // matches the tapped item keep their state.
                for(int i = 0 ; i < mAddonsList.size() ; i++)
                {
                	if(!mAddonsList.get(i).getId().equalsIgnoreCase(item.getId())){
                		mAddonsList.get(i).setSelected(false);
                	}
                }

                // Toggling means a second tap on the selected row leaves none selected: with A
                // selected, tapping B selects only B, and tapping B again selects nothing.
                item.setSelected(!item.isSelected());
                
                // Rebinds every visible row, and that rebinding runs the fade animations.
                notifyDataSetChanged();
            }
        });
        
        return view;
    }
}
