/*
 * List adapter for the file browser that draws each FileEntry as an icon and a label. It reuses
 * rows by keeping a FileRowHolder in each row's view tag.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class FileBrowserAdapter extends ArrayAdapter {
    final FileBrowserActivity activity;
    
    public FileBrowserAdapter(FileBrowserActivity activity, Context context,
            int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder, so findViewById runs only when a row is first
        // inflated.
        View row = convertView;
        FileRowHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.file_broswer_row, null);
            holder = new FileRowHolder(row);
            row.setTag(holder);
        } else
            holder = (FileRowHolder) row.getTag();
        
        FileEntry fileEntry = (FileEntry) getItem(position);
        // Types: 3 = back, 1 = file, 2 = folder
        if (fileEntry.type == 3) {
            holder.icon.setImageResource(R.drawable.file_icon_back);
            holder.label.setText(activity.getString(R.string.bottom_bar_back));
        } else if (fileEntry.type == 1) {
            holder.icon.setImageResource(R.drawable.file_icon_file);
            holder.label.setText(fileEntry.name);
        } else if (fileEntry.type == 2) {
            holder.icon.setImageResource(R.drawable.file_icon_folder);
            holder.label.setText(fileEntry.name);
        }

        return row;
    }
}
