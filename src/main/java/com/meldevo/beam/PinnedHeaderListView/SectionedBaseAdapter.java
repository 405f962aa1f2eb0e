/*
 * Flattens sections into the single row sequence a ListView expects, with each section giving one
 * header row followed by its item rows. Subclasses supply the section count, per-section counts,
 * items, ids and views. The final methods map a flat position to a section and an in-section
 * index, then dispatch to those hooks. Counts and mappings are memoised and dropped together by
 * either notify method, so every data change must be followed by one of them.
 */
package com.meldevo.beam.PinnedHeaderListView;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedBaseAdapter extends ArrayAdapter implements SectionIndexer, SectionedAdapterSource 
{
    /**
     * These four caches hold section index and in-section index by flat position, rows per
     * section, and header position by section.
     */
    private final SparseArray<Integer> mSectionCache = new SparseArray<Integer>();
    private final SparseArray<Integer> mItemPositionCache = new SparseArray<Integer>();
    private final SparseArray<Integer> mRowCountCache = new SparseArray<Integer>();
    private final SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();
    private final List<Object> mSectionLabels = new ArrayList<Object>();
    /**
     * -1 means not yet computed; each count is refilled lazily on its next read.
     */
    private int mCachedCount = -1;
    private int mCachedSectionCount = -1;
    private final static int mHeaderViewType = 0;
    private final static int mItemViewType = 0;

    public SectionedBaseAdapter(final Context context, final int layoutResourceId, final List objects) 
    {
        super(context, layoutResourceId, objects);
    }

    @Override
    public void notifyDataSetChanged() 
    {
        // Every cache is dropped before notifying; keeping any would map positions onto the old
        // layout.
        mSectionCache.clear();
        mItemPositionCache.clear();
        mRowCountCache.clear();
        mSectionPositionCache.clear();
        mSectionLabels.clear();
        mCachedCount = -1;
        mCachedSectionCount = -1;
        
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() 
    {
        mSectionCache.clear();
        mItemPositionCache.clear();
        mRowCountCache.clear();
        mSectionPositionCache.clear();
        mSectionLabels.clear();
        mCachedCount = -1;
        mCachedSectionCount = -1;
        
        super.notifyDataSetInvalidated();
    }

    @Override
    public final int getCount() 
    {
        int count = 0;

        if (mCachedCount >= 0) 
        {
            count = mCachedCount;
        } 
        else 
        {
            // Each section adds one header row plus its rows; sections of 2 and 3 rows give 3 + 4
            // = 7.
            for (int i = 0; i < getCachedSectionCount(); i++) 
            {
                count++;
                count += getRowCount(i);
            }

            // This walk also fills mRowCountCache and mCachedSectionCount, which
            // getPositionForSection reads directly.
            this.mCachedCount = count;
        }

        return count;
    }

    @Override
    public final Object getItem(final int position) 
    {
        // For a header position getPositionInSection returns -1, so the subclass sees itemPosition
        // -1 there.
        final int sectionIndex = getSectionForPosition(position);
        final int itemPosition = getPositionInSection(position);
        return getItemInSection(sectionIndex, itemPosition);
    }

    @Override
    public final long getItemId(final int position) 
    {
        final int sectionIndex = getSectionForPosition(position);
        final int itemPosition = getPositionInSection(position);
        return getItemIdForItem(sectionIndex, itemPosition);
    }
    
    public abstract long getItemIdForItem(int sectionIndex, int itemPosition);
    public abstract Object getItemInSection(int sectionIndex, int itemPosition);
    public abstract int getCountForSection(int i);
    @Override
    public abstract View getHeaderView(int i, View convertView, ViewGroup parent);
    public abstract View getItemView(int sectionIndex, int itemPosition, View convertView, ViewGroup parent);
    public abstract int getSectionCount();

    @Override
    public final View getView(int position, final View convertView, final ViewGroup parent) 
    {
        int itemPosition = 0;
        View result = null;

        if (isSectionHeader(position)) 
        {
            itemPosition = getSectionForPosition(position);
            result = getHeaderView(itemPosition, convertView, parent);
        } 
        else 
        {
             itemPosition = getPositionInSection(position);
             result = getItemView(getSectionForPosition(position), itemPosition, convertView, parent);
        }

        return result;
    }

    @Override
    public final int getItemViewType(int position) 
    {
        if (isSectionHeader(position)) 
        {
            // Header types are shifted by getHeaderViewTypeCount; with the defaults, items are
            // type 0 and headers type 1, within getViewTypeCount of 2.
            return getHeaderViewTypeCount() + getHeaderViewType(getSectionForPosition(position));
        } 
        else 
        {
            return getItemViewTypeForItem(getSectionForPosition(position), getPositionInSection(position));
        }
    }

    public int getItemViewTypeForItem(int section, int position) 
    {
        return mItemViewType;
    }

    public int getHeaderViewTypeCount() 
    {
        return 1;
    }

    @Override
    public int getHeaderViewType(final int section) 
    {
        return mHeaderViewType;
    }
    
    public int getItemViewTypeCount() 
    {
        return 1;
    }

    @Override
    public final int getViewTypeCount() 
    {
        return getHeaderViewTypeCount() + getItemViewTypeCount();
    }

    @Override
    public final int getSectionForPosition(int position) 
    {
        int section = 0;
        final Integer cachedInt = mSectionCache.get(position);

        if (cachedInt != null) 
        {
            section = cachedInt;
        } 
        else 
        {
            // This walks section spans of rowCount + 1, the header included. With rows 2 and 3,
            // the spans are [0,3) and [3,7), so position 4 gives section 1. A position past the
            // end matches no span and returns 0 uncached.
            int offset = 0;
            
            for (int i = 0; i < getCachedSectionCount(); i++) 
            {
                if (position >= offset && position < offset + getRowCount(i) + 1) 
                {
                    mSectionCache.put(position, i);
                    return i;
                }
                
                offset += getRowCount(i) + 1;
            }
        }

        return section;
    }

    public int getPositionInSection(final int position) 
    {
        int itemPosition = 0;
        final Integer cachedInt = mItemPositionCache.get(position);

        if (cachedInt != null) 
        {
            itemPosition = cachedInt;
        } 
        else 
        {
            int offset = 0;
            
            for (int i = 0; i < getCachedSectionCount(); i++) 
            {
                if (position >= offset && position < offset + getRowCount(i) + 1) 
                {
                	// Subtracting 1 skips the header: position 4 gives 4 - 3 - 1 = 0, and a header
                	// itself gives -1. A position past the end yields 0 uncached.
                	itemPosition = position - offset - 1;
                    mItemPositionCache.put(position, itemPosition);
                    break;
                }
                offset += getRowCount(i) + 1;
            }
        }

        return itemPosition;
    }

    @Override
    public final boolean isSectionHeader(final int position) {
        boolean result = false;
        int offset = 0;

        // The result is not cached; the loop stops once the offset passes the position, since
        // later headers lie further down.
        for (int i = 0; i < getCachedSectionCount(); i++) 
        {
            if (position == offset) 
            {
                result = true;
                break;
            } 
            else if (position < offset) 
            {
                break;
            }

            offset += getRowCount(i) + 1;
        }

        return result;
    }

    /**
     * Memoises getCountForSection per section until the next notify.
     */
    private int getRowCount(final int sectionIndex) 
    {
        int result = 0;
        final Integer cachedInt = mRowCountCache.get(sectionIndex);

        if (cachedInt != null) 
        {
            result = cachedInt;
        } 
        else 
        {
            result = getCountForSection(sectionIndex);
            mRowCountCache.put(sectionIndex, result);
        }

        return result;
    }

    /**
     * A negative field means the count is unknown, so getSectionCount is asked once and kept until
     * the next notify.
     */
    private int getCachedSectionCount() 
    {
        if (this.mCachedSectionCount >= 0) 
        {
            return this.mCachedSectionCount;
        } 
        else 
        {
        	this.mCachedSectionCount = getSectionCount();
        	return this.mCachedSectionCount;
        }
    }

    @Override
    public int getPositionForSection(final int sectionIndex) 
    {
        int position = 0;
        Integer cachedInt = mSectionPositionCache.get(sectionIndex);
        boolean found = false;

        if (cachedInt != null) 
        {
            position = cachedInt;
        } 
        else 
        {
        	Log.log("SectionedBaseAdapter: getPositionForSection:  sectionIndex = " , sectionIndex);
            // Reads mCachedSectionCount and mRowCountCache directly, so it depends on getCount
            // having filled them since the last notify. It sums rowCount + 1 over earlier
            // sections: rows 2 and 3 put section 1 at 3. An index past the last section yields the
            // total count with found false.
            for (int i = 0; i < mCachedSectionCount; i++) 
            {
                if (sectionIndex == i) 
                {
                    found = true;
                    break;
                }
                
                position += mRowCountCache.get(i) + 1;
            }
            Log.log("SectionedBaseAdapter: getPositionForSection:  position = " , position ,  " found =" , found);
            
            // The result is cached even when found is false.
            this.mSectionPositionCache.put(sectionIndex, position);
        }
        return position;
    }

    @Override
    public Object[] getSections() 
    {
        int arraySize = 0;
        
        // Labels come from getSectionItem and are built once, until a notify clears them.
        if (mSectionLabels.isEmpty()) 
        {
        	arraySize = getCachedSectionCount();
            for (int i = 0; i < arraySize; i++) 
            {
            	Log.log("SectionedBaseAdapter: getSections:  mSectionCache.get(i) = " , mSectionCache.get(i) ,  " i =" , i);
                mSectionLabels.add(getSectionItem(i));
            }
        }
        // On later calls arraySize stays 0, so toArray allocates an array of the list's size.
        return mSectionLabels.toArray(new Object[arraySize]);
    }
}
