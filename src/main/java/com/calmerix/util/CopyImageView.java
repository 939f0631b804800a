/*
 * Draws a horizontal strip of downloaded images, cut to a fixed height and scrolled sideways by
 * notifyScrolled. setBimaps loads each URL with Glide, scales each result to a square of the given
 * dp width, and crops a 60 dp band from its middle. onDraw keeps requesting redraws until every
 * image has arrived, then draws only the bitmaps that fall inside the view from the scroll offset
 * onward. Bitmaps are stored in the order they arrive, not in URL order.
 */
package com.calmerix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calmerix.tools.Utils;

import java.util.ArrayList;

public class CopyImageView extends View {

    ArrayList<Bitmap> mBitmaps;
    ArrayList<String> urls;
    
    int maxBitmaps;
    int maxWidth;
    
    int maxHeight;
    
    Context context;
    
    
    public CopyImageView(Context context) {
        super(context);
        this.context = context;
        setWillNotDraw(false);
    }

    boolean isReadyToDraw = false;
    
    /**
     * Total pixels scrolled, added up by notifyScrolled. Positive values shift the strip left.
     */
    int absPosition = 0;

    public CopyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setWillNotDraw(false);
    }

    public CopyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
    }
    
    public void setBimaps(final ArrayList<String> urls, int size){
        this.urls = urls;
        mBitmaps = new ArrayList<Bitmap>();
        maxWidth = Utils.convertDpToPixel(size, context);
        maxHeight = Utils.convertDpToPixel(60, context);
        // Tiles that fit in the current width, plus one for a partly shown tile. For a 1000 px
        // view with 300 px tiles: ceil(3.33) = 4, plus 1 = 5. The width is read at call time, so
        // calling before layout gives 1.
        maxBitmaps = (int) (Math.ceil((float)getWidth()/maxWidth))+1;
        
        for(int i=0; i < urls.size();i++){
            Glide
            .with(context)
            .load(urls.get(i))
            .asBitmap()
            .into(
                    new SimpleTarget<Bitmap>(200, 200) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mBitmaps.add(scaleBitmap(resource));
                    // Drawing starts once every image has been loaded
                    if(mBitmaps.size()==urls.size()){
                        isReadyToDraw = true;
                    }       
                }});
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until every bitmap is loaded, each frame schedules another redraw.
        if(!isReadyToDraw){
            postInvalidate();
            return;
        }
        if (urls == null || urls.size() == 0) {
            postInvalidate();
            return;
        }
        
        // Example with absPosition 450 and maxWidth 300: init is 1 and the remainder is 150.
        // Bitmap 1 is drawn first with its left 150 px cut off, and the next tile starts at
        // 300*1-150 = 150.
        int init = absPosition/maxWidth;
        int remainderWidth = absPosition%maxWidth;
        int j = 0;
        int max = Math.min(maxBitmaps+init, mBitmaps.size());
        
        for(int i = init ; i < max; i++){
            int startingWidth = maxWidth*j-remainderWidth;
            if(i==init && remainderWidth > 0){
                // The leftmost tile is drawn from a cropped copy, so only its visible right part
                // lands at x 0.
                canvas.drawBitmap(Bitmap.createBitmap(mBitmaps.get(i),remainderWidth,0,maxWidth-remainderWidth, maxHeight), 0, 0, null);
            } else {
                canvas.drawBitmap(mBitmaps.get(i), startingWidth, 0,  null);
            }
            j++;
        }
    }
    
    public void notifyScrolled(int px){
        absPosition+=px;
        postInvalidate();
    }
    private Bitmap scaleBitmap(Bitmap bm) {
        
        // Centres the crop vertically. For maxWidth 300 and maxHeight 180, h is 60, keeping rows
        // 60 to 240 of the scaled square.
        int h = (maxWidth-maxHeight)/2;
        return Bitmap.createBitmap(Bitmap.createScaledBitmap(bm, maxWidth, maxWidth, true), 0, h, maxWidth, maxHeight); 
    }
    
    
}
