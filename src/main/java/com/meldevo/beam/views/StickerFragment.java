/*
 * Shows the catalog's stickers in a two-column grid and passes a tapped sticker to a listener.
 * onCreateView inflates the grid and its overlay. onStart then calls loadStickers, which turns
 * catalog entries into EmoticonElement items, drops repeated resource ids and fills the
 * MyEmoticonPicker adapter. The adapter draws each cell as a static drawable, or, for id -2, as an
 * animated Movie decoded from an asset. onItemClick and a Runnable posted on the Handler share
 * clickLocked and filterLayout to throttle selections.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.views.EmoticonPickerDialog.EMO_TAB;
import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonElement;
import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonWrapper;
import com.meldevo.emoji.EmojiCatalog;
import com.meldevo.portal.controllers.NamedCount;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StickerFragment extends Fragment implements AdapterView.OnItemClickListener, EmoticonWrapper {
    /**
     * Created by the first loadStickers and reused afterwards, so later starts refill the same
     * adapter instead of replacing it.
     */
    private StickerFragment.MyEmoticonPicker picker;
    private View rootView;
    /**
     * The no-argument Handler posts to the Looper of the thread that constructed the fragment, so
     * the unlock Runnable runs there.
     */
    private Handler handler;
    private boolean orientation;
    /**
     * May be null; until setListener is called, taps select nothing and never start the lock.
     */
    private EmoticonPickerDialogListener listener;
    RelativeLayout filterLayout;
    /**
     * onItemClick sets this and the delayed Runnable clears it; while true, every tap is dropped.
     */
    boolean clickLocked;

    public StickerFragment() {
        this.handler = new Handler();
    }

    /**
     * Stores the flag in the argument Bundle so onCreate can read it back, including when the
     * fragment is recreated from its arguments.
     */
    public static StickerFragment newInstance(boolean orientation) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments from newInstance; with only the bare constructor, getArguments() returns
        // null here.
        this.orientation = this.getArguments().getBoolean("orientation");
        this.clickLocked = false;     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.sticker_gridview, container, false);
        GridView gridView = (GridView)this.rootView.findViewById(R.id.grid);
        int COLUMN_COUNT = 2;
        if(this.orientation) {
        }

        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setOnItemClickListener(this);
        this.filterLayout = (RelativeLayout)this.rootView.findViewById(R.id.filter);
        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is rebuilt each time the fragment becomes visible;
        // rootView from onCreateView already exists by then.
        this.loadStickers();
    }

    @Override
    public EMO_TAB getTab() {
        return EMO_TAB.STICKER;
    }

    public void setListener(EmoticonPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.logDebug("EmoticonViewAllActivity: onItemSelected: postion :", Integer.valueOf(position));
        // The item is fetched before the lock check, but a disabled item or a null listener leaves
        // the lock untouched, so the next tap can still go through.
        EmoticonElement value = this.picker.getItem(position);
        if(!this.clickLocked) {
            if(!value.disabled && this.listener != null) {
                this.listener.onEmoticonSelected(value);
                // Show the filter overlay and ignore further clicks for two seconds
                this.filterLayout.setVisibility(View.VISIBLE);
                this.clickLocked = true;
                // Example: a tap at 0 ms locks; taps up to 2000 ms are ignored; then the overlay
                // hides and taps work again.
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        StickerFragment.this.filterLayout.setVisibility(View.GONE);
                        StickerFragment.this.clickLocked = false;
                    }
                }, 2000L);
            }
        }
    }

    @Override
    public void setPanelVisibility(int position) {
    }

    private void loadStickers() {
        // In each NamedCount, count holds a drawable resource id or -2, and name holds the asset
        // path.
        ArrayList list = EmojiCatalog.loadStickers(this.getActivity());
        // Map from iconResId to the first assetPath seen for it. It only filters duplicates; the
        // stickers list keeps catalog order. Example: ids 5, 7, 5, -2, -2 give 5, 7, -2, -2.
        HashMap showedStickers = new HashMap(list.size());
        ArrayList stickers = new ArrayList(list.size());
        Iterator it = list.iterator();

        while(it.hasNext()) {
            NamedCount element = (NamedCount)it.next();
            EmoticonElement ele = new EmoticonElement();
            ele.iconResId = element.count;
            ele.assetPath = element.name;
            // -2 marks an animated sticker loaded from assets; those are never de-duplicated
            if(ele.iconResId == -2) {
                stickers.add(ele);
            } else if(!showedStickers.containsKey(Integer.valueOf(ele.iconResId))) {
                showedStickers.put(Integer.valueOf(ele.iconResId), ele.assetPath);
                stickers.add(ele);
            }
        }

        Log.logDebug("EmoticonViewAllActivity: init() list size: ", Integer.valueOf(list.size()));
        if(this.picker == null) {
            this.picker = new StickerFragment.MyEmoticonPicker(this.getActivity(), R.layout.view_all_sticker_row, stickers);
        } else {
            this.picker.clear();
            this.picker.addAll(stickers);
        }

        // The grid is looked up again on rootView because the reference found in onCreateView was
        // only a local variable.
        GridView gridview = (GridView)this.rootView.findViewById(R.id.grid);
        gridview.setAdapter(this.picker);
        this.picker.notifyDataSetChanged();
    }

    /**
     * Adapter with one grid cell per EmoticonElement; row views are recycled through a Holder
     * stored as the view tag.
     */
    class MyEmoticonPicker extends ArrayAdapter<EmoticonElement> {
        private final Context context;

        public MyEmoticonPicker(Context context, int layoutResourceId, List<EmoticonElement> elements) {
            super(context, layoutResourceId, elements);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StickerFragment.Holder holder;
            // A recycled view may still show a previous sticker, so every branch below sets the
            // container, the icon and the GIF view visibility again.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_all_sticker_row, (ViewGroup)null);
                holder = new StickerFragment.Holder();
                holder.icon = (ImageView)convertView.findViewById(R.id.emoticon_btn);
                holder.gifView = (GifView)convertView.findViewById(R.id.emoticon_gif_btn);
                holder.container = (RelativeLayout)convertView.findViewById(R.id.emoticon_layout);
                convertView.setTag(holder);
            } else {
                holder = (StickerFragment.Holder)convertView.getTag();
            }

            EmoticonElement value = this.getItem(position);
            // A disabled item clears and hides the icon and hides the GIF view, leaving an empty,
            // disabled cell.
            if(value.disabled) {
                holder.container.setEnabled(false);
                holder.icon.setImageResource(0);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.gifView.setVisibility(View.GONE);
            } else if(value.iconResId != -2) {
                holder.container.setEnabled(true);
                holder.icon.setImageResource(value.iconResId);
                holder.icon.setVisibility(View.VISIBLE);
                holder.gifView.setVisibility(View.GONE);
            } else {
                try {
                    holder.container.setEnabled(true);
                    // The whole asset is read into memory and the stream is closed in finally,
                    // even if reading throws.
                    InputStream is = this.context.getAssets().open(value.assetPath);
                    byte[] bytes;
                    try {
                        bytes = TimeFormatter.readAllBytes(is);
                    } finally {
                        is.close();
                    }
                    // Decodes the buffered bytes into a Movie for GifView; the GIF view is made
                    // non-clickable.
                    Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
                    holder.gifView.setMovie(movie);
                    holder.gifView.setClickable(false);
                    holder.icon.setImageResource(0);
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.gifView.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById lookups.
     */
    static final class Holder {
        public ImageView icon;
        public RelativeLayout container;
        public GifView gifView;
    }
}
