/*
 * Adds a fast-scroll section index to an ArrayAdapter. Subclasses supply each item's letter, and
 * buildSectionIndex maps each letter to the first position that has it. Letters are folded to A–Z,
 * with anything else grouped under '@', and the sorted keys become the section names returned by
 * getSections. getPositionForSection and getSectionForPosition translate between section numbers
 * and list positions through that map and array. Since the index is built only in the constructor
 * and when buildSectionIndex is called, it must be rebuilt after the items change.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class AlphaBetaArrayAdapter extends ArrayAdapter implements SectionIndexer{
	
	private String[] sectionNames = null;
	private final int listWidth;
	
	 @Override
	 public Object[] getSections() {
		 return getSectionNames();
	 }

	public AlphaBetaArrayAdapter(Context context, int textViewResourceId, List objects, int listWidth) {
		
        super(context, textViewResourceId, objects);
        
        this.listWidth = listWidth;

        Log.log("AlphaBetaArrayAdapter : AlphaBetaArrayAdapter: listWidth: ", listWidth );
        
        // Calls the abstract getLetterForItem from the constructor, before subclass fields are
        // initialised, so implementations must not rely on their own instance state.
        buildSectionIndex();
        
    }
	
	/**
	 * Keys are one-character strings; values are the Integer position of the first item with that
	 * letter.
	 */
	private HashMap sectionIndexMap;
	
	public void buildSectionIndex() {
		
        long startPerf = System.currentTimeMillis();
        
        sectionIndexMap = new HashMap();

        int lastChar = (int) 'a';
        final int count = this.getCount();

        for (int i = 0; i < count; i++) {

        	// Folding: 'b' (98) minus 0x20 becomes 'B' (66); 'é' upper-cases to 'É', which is
        	// outside A–Z and so becomes '@'; a digit also becomes '@'.
        	int alpha = (int) this.getLetterForItem(this.getItem(i));

        	// Map lower case letters to upper case and everything else to '@'
        	if(alpha < (int) 'A' || alpha > (int) 'Z') {
        		if(alpha >= (int) 'a' && alpha <= (int) 'z')
        			alpha -= 0x20;
        		else {
        			alpha = (int) Character.toUpperCase((char) alpha);
        			if(alpha < (int) 'A' || alpha > (int) 'Z')
        				alpha = (int) '@';
        		}
        	}
            
            String key = Character.toString((char) alpha);

            // Store 1st one only
            if ((sectionIndexMap.size() == 0) || (lastChar != alpha && !sectionIndexMap.containsKey(key)))
                sectionIndexMap.put(key, i);

            // Keeps the earliest position per letter: for items Apple, Bee, Ant the map holds A→0
            // and B→1, and the later Ant does not replace A.
            lastChar = alpha;

        }

        Set<String> sectionLetters = sectionIndexMap.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // String order puts '@' (64) before 'A', so items without a letter form the first section.
        Collections.sort(sectionList);
        sectionNames = new String[sectionList.size()];
        sectionList.toArray(sectionNames);
        
    	Log.logDebug("AlphaBetaArrayAdapter: reInit: PERF: ", (System.currentTimeMillis() - startPerf));
    	
    }
	
    public abstract char getLetterForItem(Object object);

    /**
     * section must not be negative; a section past the end maps to the last name, so with names @,
     * A, B section 5 returns B's first position.
     */
    public int getPositionForSection(int section) {

    	char ch = 0;
    	
        if (sectionIndexMap.isEmpty()) {
            return -1;
        }

    	if (section >= sectionNames.length) {
            ch = sectionNames[sectionNames.length-1].charAt(0);
        	} 
    	else { ch = sectionNames[section].charAt(0); }

        if (sectionIndexMap.isEmpty()) {
            return -1;
        }

        if (!sectionIndexMap.containsKey(Character.toString(ch))) {

            int iOffset = section;

            // if the section has no items, then scroll to topmost
            while (iOffset <= (int) 'Z' || section >= (int) '@') {

            	if (sectionIndexMap.containsKey((char) iOffset))
            		return (Integer) sectionIndexMap.get(Character.toString((char) iOffset));

            	if (sectionIndexMap.containsKey((char) section))
            		return (Integer) sectionIndexMap.get(Character.toString((char) section));
            	
                iOffset++;
                section--;
            }
            return 0;
        }

        return (Integer) sectionIndexMap.get(Character.toString(ch));
    }
    
    /**
     * Returns the last section whose start is at or before the position: with starts A→0, B→3,
     * C→7, position 5 gives 1 and position 9 gives 2. An empty index gives 0.
     */
    public int getSectionForPosition(int position) {
		int sOld = 0;
      for (int s = 0; s < sectionNames.length; s++) {
          if ((getPositionForSection(s) > position) && (sOld <= position)) {
              return sOld;
              }
          sOld = s;
      }

        return sOld;
      }
   
    /**
     * Returns the array itself, so a caller that changes it changes the adapter's section names.
     */
    public String[] getSectionNames() {
        return sectionNames;
    }

}
