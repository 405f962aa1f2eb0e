/*
 * Holds the child views of one recent-call row, looked up once in the constructor, so getView can
 * rebind a recycled row through the view's tag without repeated findViewById calls.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;

final class RecentCallAdapter$ViewHolder {

    ImageView callTypeIcon;
    ImageView callDirIcon;
    TextView dateText;
    TextView nameText;
    TextView typeText;
    TextView loadMoreText;
    /**
     * Alternative row bodies: getView shows mainView for call rows and secondaryView for grouped
     * date headers.
     */
    View mainView;
    View secondaryView;
    TextView date2Text;
    View enrichedLogoView;

    public RecentCallAdapter$ViewHolder(View view) {
        callTypeIcon = (ImageView)view.findViewById(R.id.call_type_icon);
        callDirIcon = (ImageView)view.findViewById(R.id.call_dir_and_miss);
        dateText = (TextView)view.findViewById(R.id.date);
        nameText = (TextView)view.findViewById(R.id.name);
        typeText = (TextView)view.findViewById(R.id.type);
        loadMoreText = (TextView)view.findViewById(R.id.load_more);
        mainView = view.findViewById(R.id.main);
        secondaryView = view.findViewById(R.id.secondary);
        date2Text = (TextView)view.findViewById(R.id.date2);
        enrichedLogoView = view.findViewById(R.id.enriched_call_logo);
    }
}
