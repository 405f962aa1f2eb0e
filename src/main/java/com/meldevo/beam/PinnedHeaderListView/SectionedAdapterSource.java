package com.meldevo.beam.PinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows are grouped into sections, each led by a header row.
 */
public interface SectionedAdapterSource {

    boolean isSectionHeader(int position);

    int getSectionForPosition(int position);

    View getHeaderView(int section, View convertView, ViewGroup parent);

    int getHeaderViewType(int section);

    /**
     * @return what the header of the section shows, e.g. its title
     */
    Object getSectionItem(int section);
}
