package com.meldevo.beam.cropimage;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for lists of WeakReference: an object is held at most once, and references whose
 * object is gone are dropped on the way.
 */
public final class WeakRefUtils
{
	private WeakRefUtils()
	{
	}

	/**
	 * Adds a weak reference to item unless the list already refers to it.
	 *
	 * @return true if it was added
	 */
	public static boolean add(List list, Object item)
	{
		if (item == null)
			return false;
		for (Iterator it = list.iterator(); it.hasNext(); )
		{
			Object referent = ((WeakReference) it.next()).get();
			if (referent == null)
				it.remove();
			else if (referent == item)
				return false;
		}
		list.add(new WeakReference(item));
		return true;
	}

	/**
	 * Removes the reference to item.
	 *
	 * @return true if the list referred to it
	 */
	public static boolean remove(List list, Object item)
	{
		boolean removed = false;
		for (Iterator it = list.iterator(); it.hasNext(); )
		{
			Object referent = ((WeakReference) it.next()).get();
			if (referent == null || referent == item)
			{
				removed |= referent == item && item != null;
				it.remove();
			}
		}
		return removed;
	}
}
