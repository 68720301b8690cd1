package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.brilevan.sevenartlib.ScaleRules;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemePack;
import com.brilevan.sevenartlib.ThemePreview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThemePagerAdapter extends PagerAdapter
{
	private ThemePack mThemePack;
	private List<Theme> mThemeList;
	private View.OnClickListener mOnClickListener;
	
	/**
	 * List of previews which weren't released yet.
	 * We need to keep track of them, to be able to release previews
	 * when the adapter isn't used anymore by the owner
	 */
	private final ArrayList<ThemePreview> mUnreleasedPreviews = new ArrayList<ThemePreview>();
	
	public void setThemePack(ThemePack themePack)
	{
		mThemePack = themePack;
		// Later hide calls remove items from this list, so they change whatever list the pack
		// returned.
		mThemeList = themePack.asList();
	}

	@Override
	public int getCount()
	{
		if (mThemeList != null) return mThemeList.size();
		
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return (view == ((ThemePreview)object).getView());
	}
	
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
    	ThemePreview preview = (ThemePreview)object;
    	
        container.removeView(preview.getView());
        
        preview.releasePreview();
        // The preview is released here too, so releasePreviews later only covers previews still
        // shown.
        mUnreleasedPreviews.remove(preview);
    }
    
    @Override
    public int getItemPosition(Object object)
    {
    	// if theme no longer exists in the list, return NONE so it gets
    	// removed from the pager, otherwise keep it unchanged.
    	
    	String seekThemeId = ((ThemePreview)object).getTheme().getThemeId();
    	
    	for (Theme theme : mThemeList)
    	{
    		if (theme.getThemeId().equals(seekThemeId))
    			return POSITION_UNCHANGED;
    	}
    	
		// POSITION_NONE makes the pager destroy this item, which releases its preview through
		// destroyItem.
		return POSITION_NONE;
    }
    
	@Override
    public Object instantiateItem(ViewGroup container, int position)
    {
		Theme theme = mThemeList.get(position);
		
    	// create preview object from this theme and load its resources
    	
		ThemePreview newPreview = theme.createPreview();
		Context context = container.getContext();
		// Scale rules are made again for every item from the container's own resources.
		ScaleRules scaleRules = mThemePack.createScaleRules(context.getResources());
		
		newPreview.loadPreview(context, scaleRules);
		
        container.addView(newPreview.getView());
        
        if (mOnClickListener != null)
        	newPreview.getView().setOnClickListener(mOnClickListener);
        
        // The preview is tracked until destroyItem or releasePreviews, so either path can release
        // it.
        mUnreleasedPreviews.add(newPreview);
        
        return newPreview;
    }

	public void hidePurchasableThemes()
	{
		Iterator<Theme> iterator = mThemeList.iterator();
		
		while (iterator.hasNext() == true)
		{
			Theme theme = iterator.next();
			
			// A theme with a product id counts as purchasable; themes with a null id are kept.
			if (theme.getProductId() != null)
				iterator.remove();
		}
		
		notifyDataSetChanged();
	}
	
	public void hideTheme(String themeId)
	{
		if (themeId == null) return;
		
		Iterator<Theme> iterator = mThemeList.iterator();
		
		while (iterator.hasNext() == true)
		{
			Theme theme = iterator.next();
			
			if (theme.getThemeId().equals(themeId))
			{
				iterator.remove();
				// Only the first theme with this id is removed, and the pager is notified only
				// when one is found.
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void hideThemeWithProductId(String productId)
	{
		if (productId == null) return;
		
		Iterator<Theme> iterator = mThemeList.iterator();
		
		while (iterator.hasNext() == true)
		{
			Theme theme = iterator.next();
			
			if (theme.getProductId() != null && theme.getProductId().equals(productId))
			{
				iterator.remove();
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Checks if a theme with given id is in the adapter's list.
	 * @param themeId ID string to check
	 * @return true if this theme is in the list
	 */
	public boolean hasVisibleTheme(String themeId)
	{
		for (Theme theme : mThemeList)
		{
			if (theme.getThemeId().equals(themeId))
				return true;
		}
		
		return false;
	}

	/**
	 * Walks through list of unreleased previews and releases them.
	 */
	public void releasePreviews()
	{
		for (ThemePreview preview : mUnreleasedPreviews)
		{
			preview.releasePreview();
		}
		
		mUnreleasedPreviews.clear();
	}

	/**
	 * Returns current theme list kept by the adapter.
	 * @return current theme list
	 */
	public List<Theme> getThemeList()
	{
		return mThemeList;
	}

	/**
	 * Registers OnClickListener which to call when any preview is clicked
	 * @param listener OnClickListener object to use
	 */
	public void setPreviewOnClickListener(View.OnClickListener listener)
	{
		mOnClickListener = listener;
	}
}
