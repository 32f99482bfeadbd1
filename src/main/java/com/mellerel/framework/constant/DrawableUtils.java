/*
 * Builds Drawables from files in the app's assets folder and from plain colors, and wraps them in
 * StateListDrawable selectors. The asset loaders feed the path-based selector builders, and the
 * color builders turn each color other than -1 into a ColorDrawable. Both routes end in the
 * four-Drawable newSelector, which adds each non-null state in a fixed order. A StateListDrawable
 * shows the first entry whose state set matches, so that order decides which image wins when
 * several states hold at once.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public final class DrawableUtils {
	/**
	 * Opens the named asset and decodes it with createFromResourceStream. If the asset cannot be
	 * opened, the IOException is printed and null is returned, so the path-based newSelector then
	 * leaves that state out.
	 */
	public static Drawable getDrawable(Context context,String picName){
		Drawable drawable = null;
		try {
			InputStream is = context.getAssets().open(picName);
			drawable = android.graphics.drawable.Drawable.createFromResourceStream(context.getResources(), null,is,picName);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	
	public static Drawable getMelleRelIcon(Context context,String picName){
		Drawable drawable = null;
		try {
			// Same as getDrawable, but the name is looked up inside the mellerel_icon folder of
			// the assets.
			InputStream is = context.getAssets().open("mellerel_icon/" + picName);
			drawable = android.graphics.drawable.Drawable.createFromResourceStream(context.getResources(), null,is,"mellerel_icon/" +picName);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	/**
	 * Passes -1 as the height, which the four-argument version takes as a request to keep the
	 * image's aspect ratio.
	 */
	public static Drawable getDrawable(Context context,String picName,float newWidth) throws IOException{
		return getDrawable(context,picName,newWidth,-1);
	}
	
	public static Drawable getDrawable(Context context,String picName,float newWidth,float newHeight) throws IOException{
		// Unlike the two-argument getDrawable, a missing asset here throws IOException to the
		// caller instead of giving null.
		InputStream is = context.getAssets().open(picName);
		Bitmap bm = BitmapFactory.decodeStream(is); 
		int width = bm.getWidth(); 
	    int height = bm.getHeight(); 
	    // 计算缩放比例
	    float scaleHeight;
	    // Height -1 derives the vertical factor from the width. For a 200x100 bitmap and newWidth
	    // 100, scale = 100/200 = 0.5 and scaleHeight = 100 * 0.5 / 100 = 0.5, the same as
	    // scaleWidth, so the result is 100x50.
	    if(newHeight == -1){
	    	float scale = (float) height / width;
	    	scaleHeight = newWidth * scale / height;
	    }else{
	    	scaleHeight = newHeight / height;
	    }
	    float scaleWidth = newWidth / width;
	    // 取得想要缩放的matrix参数
	    Matrix matrix = new Matrix(); 
	    matrix.postScale(scaleWidth, scaleHeight); 
	    // 得到新的图片
	    Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
		is.close();
		return  new BitmapDrawable(context.getResources(),newbm);
	}
	
	public static StateListDrawable newSelector(int normalColor, int pressedColor, int focusedColor, int unableColor) {
		Drawable normalDrawable = null;
		// -1 marks a state as unused and leaves its Drawable null. Because -1 is also the ARGB
		// value 0xFFFFFFFF, opaque white cannot be given as a color here.
		if(normalColor != -1){
			normalDrawable = new ColorDrawable(normalColor);
		}
		Drawable pressedDrawable = null;
		if(pressedColor != -1){
			pressedDrawable = new ColorDrawable(pressedColor);
		}
		Drawable focusedDrawable = null;
		if(focusedColor != -1){
			focusedDrawable = new ColorDrawable(focusedColor);
		}
		Drawable unableDrawable = null;
		if(unableColor != -1){
			unableDrawable = new ColorDrawable(unableColor);
		}

		return newSelector(normalDrawable, pressedDrawable, focusedDrawable, unableDrawable);
	}
	
	//@formatter:off
	public static StateListDrawable newSelector(Context context, String normalPic, String pressedPic) {
		// Empty strings for the focused and disabled images make the five-argument version skip
		// those two states.
		return newSelector(context, normalPic, pressedPic, "", "");
	}

	public static StateListDrawable newSelector(Context context, String normalPic, String pressedPic, String focusedPic, String unablePic) {
		Drawable normalDrawable = null;
		// A null or empty name leaves its state out. A name whose asset fails to open also gets
		// null from getDrawable and is skipped the same way.
		if(!TextUtils.isEmpty(normalPic)){
			normalDrawable = getDrawable(context, normalPic);
		}
		Drawable pressedDrawable = null;
		if(!TextUtils.isEmpty(pressedPic)){
			pressedDrawable = getDrawable(context, pressedPic);
		}
		Drawable focusedDrawable = null;
		if(!TextUtils.isEmpty(focusedPic)){
			focusedDrawable = getDrawable(context, focusedPic);
		}
		Drawable unableDrawable = null;
		if(!TextUtils.isEmpty(unablePic)){
			unableDrawable = getDrawable(context, unablePic);
		}
		return newSelector(normalDrawable, pressedDrawable, focusedDrawable, unableDrawable);
	}
	//@formatter:on

	public static StateListDrawable newSelector(Drawable normalDrawable, Drawable pressedDrawable) {
		return newSelector(normalDrawable, pressedDrawable, null, null);
	}

	/**
	 * States are added in the order focused, pressed, disabled, normal, so a view that is both
	 * focused and pressed shows the focused image. The disabled entry must come before the normal
	 * ones, because the empty state set added for normal matches every state.
	 */
	public static StateListDrawable newSelector(Drawable normalDrawable, Drawable pressedDrawable, Drawable focusedDrawable, Drawable unableDrawable) {
		final StateListDrawable selector = new StateListDrawable();
		if (focusedDrawable != null) {
			selector.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
		}
		if (pressedDrawable != null) {
			selector.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		}
		if (unableDrawable != null) {
			// A negative attribute id means the state must be absent, so this entry matches views
			// that are not enabled.
			selector.addState(new int[] { -android.R.attr.state_enabled }, unableDrawable);
		}
		if (normalDrawable != null) {
			// The empty set is the fallback that matches any state, so it has to follow all the
			// specific entries.
			selector.addState(new int[0], normalDrawable);
			selector.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		}
		return selector;
	}
	
	/**
	 * Same ordering as the Drawable version. A call whose first argument is statically a
	 * GradientDrawable binds here, because this overload is more specific.
	 */
	public static StateListDrawable newSelector(GradientDrawable normalDrawable, Drawable pressedDrawable, Drawable focusedDrawable, Drawable unableDrawable) {
		final StateListDrawable selector = new StateListDrawable();
		if (focusedDrawable != null) {
			selector.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
		}
		if (pressedDrawable != null) {
			selector.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		}
		if (unableDrawable != null) {
			selector.addState(new int[] { -android.R.attr.state_enabled }, unableDrawable);
		}
		if (normalDrawable != null) {
			selector.addState(new int[0], normalDrawable);
			selector.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		}
		return selector;
	}
	
	public static StateListDrawable newSelectedDrawable(Drawable normalDrawable, Drawable selectedDrawable) {
		
		final StateListDrawable selector = new StateListDrawable();
		// Only the selected state is tested, so a view shows selectedDrawable while selected and
		// normalDrawable otherwise.
		if (selectedDrawable != null) {
			selector.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
		}
		if (normalDrawable != null) {
			selector.addState(new int[0], normalDrawable);
			selector.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		}
		return selector;
	}
	
	public static StateListDrawable newSelector(GradientDrawable normalDrawable, int pressedColor) {
		Drawable pressedDrawable = null;
		// Same -1 rule as the color selector. With no pressed color, the result holds only the
		// normal GradientDrawable.
		if(pressedColor != -1){
			pressedDrawable = new ColorDrawable(pressedColor);
		}
		return newSelector(normalDrawable,pressedDrawable,null,null);
	}
	
	public static StateListDrawable newClickedDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
		
		final StateListDrawable selector = new StateListDrawable();
		if (pressedDrawable != null) {
			selector.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		}
		if (normalDrawable != null) {
			selector.addState(new int[0], normalDrawable);
			selector.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		}
		return selector;
	}
	
	/**
	 * Both images are scaled to exactly width x height. A missing asset throws IOException before
	 * the selector is built.
	 */
	public static StateListDrawable newCheckDrawable(Context context,String checkedPic,String unCheckedPic,int width,int height) throws IOException{
		Drawable  checkedDrawable = getDrawable(context,checkedPic,width,height);
		Drawable  unCheckedDrawable = getDrawable(context,unCheckedPic,width,height);
		final StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
		selector.addState(new int[] { -android.R.attr.state_checked }, unCheckedDrawable);
		return selector;
	}
	
	public static StateListDrawable newSelector(Context context,String bgPic,int radius,int stroke,int strokeColor) {
		final StateListDrawable selector = new StateListDrawable();
		// The selector has a single entry that matches only while the view is enabled, so a
		// disabled view gets no image from it.
		selector.addState(new int[] { android.R.attr.state_enabled }, new RoundCorner(radius,stroke,strokeColor));
		return selector;
	}
	
	public static Drawable getNineDrawable(Context ct,String picName){
		InputStream is = null;
		Drawable drawable = null;
		try {
			is = ct.getAssets().open(picName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			byte[] chunk = bitmap.getNinePatchChunk();
			// Only a bitmap that carries nine-patch chunk data becomes a NinePatchDrawable, with
			// the empty Rect giving zero padding. A plain image, a missing asset or any other
			// exception leaves null as the result.
			if (NinePatch.isNinePatchChunk(chunk)) {
				drawable = new NinePatchDrawable(bitmap, chunk, new Rect(),null);
			}
		} catch (Exception e) {
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}

}
