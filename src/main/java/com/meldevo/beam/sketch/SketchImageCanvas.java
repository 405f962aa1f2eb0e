package com.meldevo.beam.sketch;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.sketch.drawing.DownloadState;
import com.meldevo.beam.sketch.drawing.Sha1Util;
import com.meldevo.beam.sketch.drawing.SyncRole;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowPosition;
import com.meldevo.beam.views.MyViewPager;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This canvas displays a pager of SketchDtvSlideShowImage objects together with controls to add images, allow or
 * perform downloads and close.  Clicks on these controls are passed on to the registered SketchCallback objects.
 * The download button is only updated when this canvas is not running as master.
 */
public class SketchImageCanvas extends FrameLayout implements View.OnClickListener {
    final static String TAG = SketchImageCanvas.class.getSimpleName();

    /**
     * Handler used to post updates to the UI thread
     */
    Handler handler;

    /**
     * Pager widget used to store each SketchDtvSlideShowImage
     */
    MyViewPager pager;

    /**
     * Maintains the list of SketchDtvSlideShowImage currently being displayed by this canvas
     */
    ArrayList<SketchDtvSlideShowImage> slideShowImages;

    /**
     * The adapter for the pager
     */
    PagerAdapter adapter;

    /**
     * The control that displays the number of slides in the sketch.
     */
    TextView numberView;

    /**
     * The "add image" control
     */
    TextView addImageButton;

    /**
     * The separator next to the "add image" control
     */
    View addImageSeparator;

    /**
     * The area containing all controls related to the "allow download"
     */
    View allowDownloadArea;

    /**
     * The checkbox control that allows downloads
     */
    private CheckBox allowDownloadCheck;

    /**
     * The area containing all controls related to the "download"
     */
    View downloadArea;

    /**
     * The checkbox control that shows the state of the download
     */
    private CheckBox downloadButton;

    /**
     * The close button
     */
    private ImageView closeButton;

    /**
     * The listener for page changes
     */
    final OnPageChangeListener pageChangeListener = new SketchPageChangeListener(this);

    /**
     * The queue of events submitted to this canvas thread
     */
    LinkedBlockingQueue directiveQueue;

    /**
     * The mode in which this sketch canvas runs in
     */
    SyncRole mode = SyncRole.MASTER;

    /**
     * Callbacks that are fired when a control is clicked.
     */
    ArrayList<SketchCallback> listeners;

    /**
     * @see android.view.ViewGroup#ViewGroup(android.content.Context)
     */
    public SketchImageCanvas(Context context) {
        super(context);
        inflateLayout();
    }

    /**
     * @see android.view.ViewGroup#ViewGroup(android.content.Context, android.util.AttributeSet)
     */
    public SketchImageCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    /**
     * @see android.view.ViewGroup#ViewGroup(android.content.Context, android.util.AttributeSet, int)
     */
    public SketchImageCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    /**
     * @see android.view.ViewGroup#ViewGroup(android.content.Context, android.util.AttributeSet, int, int)
     */
    public SketchImageCanvas(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inflateLayout();

    }

    /**
     * Inflates the layout file.
     */
    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added filling this frame, so its root
        // layout params are replaced.
        addView(inflater.inflate(R.layout.sketch_image_canvas, null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the mode in which this canvas is currently rendering
     *
     * @param mode the new mode
     */
    public void setMode(SyncRole mode) {
        this.mode = mode;
        // handler is created in onFinishInflate, so setMode must not be called before inflation
        // finishes.
        scheduleRender();
    }

    /**
     * Posts the visibility update to the UI thread
     */
    private void scheduleRender() {
        // The update runs later on the UI thread and reads mode as it is then, not as it was when
        // posted.
        handler.post(new SketchVisibilityUpdater(this));
    }

    /**
     * Posts the update of the page counter to the UI thread
     */
    final void scheduleRefresh() {
        handler.post(new SketchPageCounterUpdater(this));
    }

    /**
     * Initializes runtime objects used by this canvas.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A Handler created here is bound to the thread running inflation, so posts through it run
        // there.
        handler = new Handler();
        numberView = (TextView) findViewById(R.id.number);

        // add image objects
        addImageButton = (TextView) findViewById(R.id.add_image);
        addImageButton.setOnClickListener(this);
        addImageSeparator = findViewById(R.id.add_image_sep);

        // allow download objects
        allowDownloadArea = findViewById(R.id.allow_download_area);
        allowDownloadCheck = (CheckBox) findViewById(R.id.allow_download);
        allowDownloadCheck.setOnClickListener(this);

        // download area objects
        downloadArea = findViewById(R.id.download_area);
        downloadButton = (CheckBox) findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);

        // close button
        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        // background thread that dispatches queued directives
        directiveQueue = new LinkedBlockingQueue();
        // The queue is created before the thread starts. The dispatcher starts here,
        // onDetachedFromWindow cancels it and onAttachedToWindow starts a new one on reattach.
        syncThread = new SketchDirectiveDispatcher(this);
        syncThread.start();

        // start at the beginning
        slideShowImages = new ArrayList();

        listeners = new ArrayList();
    }

    public int getImageCount() {
        // slideShowImages exists only after onFinishInflate.
        return slideShowImages.size();
    }

    /**
     * Refreshes with the present state
     *
     * @param sketchDownloadMode the current state to update UI with
     */
    public void updateDownloadButton(DownloadState sketchDownloadMode) {
        Log.log(TAG, " updateDownloadBtn: sketchDownloadMode = ", sketchDownloadMode);

        // In master mode the download button is left as it is.
        if (mode != SyncRole.MASTER) {
            // update download button
            try {
                // Only DOWNLOAD leaves the button enabled. DOWNLOADED is the only unchecked state,
                // and NONE clears the text. Any other value leaves the button unchanged.
                if (sketchDownloadMode == DownloadState.NONE) {
                    downloadButton.setEnabled(false);
                    downloadButton.setChecked(true);
                    downloadButton.setText(null);
                } else if (sketchDownloadMode == DownloadState.DOWNLOAD_DISABLED) {
                    downloadButton.setEnabled(false);
                    downloadButton.setChecked(true);
                    downloadButton.setText(R.string.dialog_download_disabled);
                } else if (sketchDownloadMode == DownloadState.DOWNLOADED) {
                    downloadButton.setEnabled(false);
                    downloadButton.setChecked(false);
                    downloadButton.setText(R.string.dialog_downloaded);
                } else if (sketchDownloadMode == DownloadState.DOWNLOAD) {
                    downloadButton.setEnabled(true);
                    downloadButton.setChecked(true);
                    downloadButton.setText(R.string.dialog_download);
                }
            } catch (Throwable t) {
                // On failure the button keeps whatever part of the update had already been
                // applied.
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns the ID of the image currently being displayed by this canvas.
     *
     * @return the key of the encoded slide image or null
     */
    public String getCurrentImageId() {
        Log.log(TAG, " getImageId: mSketchDtvSlideShowImages = ", slideShowImages.size());
        // An empty list returns null without touching the pager, so this also works before
        // initPager.
        if (slideShowImages.size() == 0) {
            return null;
        } else {
            // find the current image and return its key
            int position = pager.getCurrentItem();
            // The pager position must be a valid index into slideShowImages, so the adapter and
            // the list have to stay in step.
            SketchDtvSlideShowImage image = slideShowImages.get(position);
            // The ID comes from the encoded image content rather than from the pager position.
            String key = Sha1Util.sha1(image.getEncodedImage());
            Log.log(TAG, " getImageId: key = ", key, ", position = ", position, ", sketchDirective = ", image);
            return key;
        }
    }

    /**
     * Passes clicks on the close, download, add image and allow download controls on to every registered
     * SketchCallback.  For the download button the ID of the current image is passed on, for the allow download
     * checkbox its checked state.
     *
     * @param view the view that was clicked
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                // Each control maps to one callback method: close to onStart, download to onError
                // with the current image ID, add image to onFinish and allow download to onToggle.
                for (SketchCallback callback : listeners) {
                    callback.onStart();
                }
                break;
            case R.id.download_btn:
                int position = pager.getCurrentItem();
                SketchDirective sketchDirective = position >= 0 && position < slideShowImages.size()
                        ? (SketchDirective) slideShowImages.get(position) : null;
                for (SketchCallback callback : listeners) {
                    callback.onError(getCurrentImageId());
                }
                break;
            case R.id.add_image:
                for (SketchCallback callback : listeners) {
                    callback.onFinish();
                }
                break;
            // passes on the download status
            case R.id.allow_download:
                // A CheckBox toggles before its click listener runs, so this is already the new
                // state.
                boolean checked = allowDownloadCheck.isChecked();
                for (SketchCallback callback : listeners) {
                    callback.onToggle(checked);
                }
                break;
        }
    }

    /**
     * Initializes the pager along with the adapter.
     *
     * @param activity the activity whose fragment manager is used by the adapter
     */
    public void initPager(FragmentActivity activity) {
        pager = (MyViewPager) findViewById(R.id.pager);

        // This must run after onFinishInflate; getCurrentImageId needs the pager once any slide
        // exists.
        adapter = new SlideShowPagerAdapter(this, activity.getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Add the specified listener to this object
     *
     * @param listener the SketchCallback to add
     */
    public void addListener(SketchCallback listener) {
        // A listener is added at most once. listeners exists only after onFinishInflate.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove the specified listener from this object
     *
     * @param listener the SketchCallback to remove
     */
    public void removeListener(SketchCallback listener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }

    /**
     * Adds the SketchDirective to the queue.
     *
     * @param sketchDirective SketchDirective to add to the queue
     */
    void enqueueDirective(SketchDirective sketchDirective) {
        directiveQueue.add(sketchDirective);
    }

    /**
     * Convenience method used to post a Runnable to the UI thread.
     *
     * @param action the action to handle
     */
    public void postAction(SketchAction action) {
        // The action runs later on the UI thread.
        handler.post(new SketchPageReloadTask(this, action));
    }

    /**
     * Moves the last SketchDtvSlideShowPosition instruction to the end of the list; other
     * SketchDtvSlideShowPosition instructions are dropped. This ensures that the page turns last of all.
     *
     * @param sketchDirectives the SketchDirective objects for this sketch
     * @return a non-null ArrayList of sketch actions that is ordered such that the SketchDtvSlideShowPosition
     * instruction is at the end
     */
    ArrayList reorderDirectives(SketchDirective[] sketchDirectives) {
        ArrayList list = new ArrayList();
        SketchDtvSlideShowPosition position = null;
        for (SketchDirective sketchDirective : sketchDirectives) {
            // Only the last position survives and the other directives keep their order: [A, P1,
            // B, P2] becomes [A, B, P2]. An empty array gives an empty list.
            if (sketchDirective instanceof SketchDtvSlideShowPosition) {
                position = (SketchDtvSlideShowPosition) sketchDirective;
            } else {
                list.add(sketchDirective);
            }
        }
        if (position != null) {
            list.add(position);
        }
        return list;
    }

    public void notifyImageAdded(String name) {
        // Only the length of the name is logged.
        Log.log(TAG, " addImage: image = ", !TextUtils.isEmpty(name) ? name.length() : 0);
        for (SketchCallback callback : listeners) {
            // Each callback is guarded separately so one that throws does not stop the rest.
            try {
                callback.onTitleChange(name);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Starts a new worker task if the previous one was turned off.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (syncThread == null) {
            syncThread = new SketchDirectiveDispatcher(this);
            syncThread.start();
        }
    }

    /**
     * Turns off the worker task.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (syncThread != null) {
            syncThread.cancel();
            syncThread = null;
        }
    }

    /**
     * Background thread that dispatches queued directives.
     */
    private SketchDirectiveDispatcher syncThread;

    private SketchImageDrawer loader;

    public SketchImageDrawer getLoader(LinkedBlockingQueue thumbLQ) {
        // The loader is created only on the first call; later calls ignore their queue argument.
        if (loader == null) {
            loader = new SketchImageDrawer(thumbLQ, this);
        }
        return loader;
    }
}
