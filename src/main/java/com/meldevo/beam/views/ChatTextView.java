/*
 * Renders one chat row bubble for a HistoryEntry, choosing among a text message, a shared location
 * with a map thumbnail, a location request, and a file transfer. setup must run before bind,
 * because every bind path reads the adapter, content view and thumb view it stores. For a file
 * transfer still in progress, a task re-posts itself every 500 ms and rewrites the bubble until
 * the transfer leaves the in-progress states. Image thumbnails load on a ThreadManager thread into
 * the adapter's thumbCache, keyed by file path, and are applied later on the UI thread. A long
 * click opens a per-type options dialog; delete removes the row from the adapter at once and
 * deletes the stored record in a posted task.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.core.SmsHelper;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ChatHistoryManager;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Instances are recycled across rows, so each bind resets width, margins, gravity, auto-link mask,
 * text, colours and listeners that an earlier entry may have changed.
 */
public class ChatTextView extends TextView {

    private boolean outgoing;
    private View thumbView;

    /**
     * Receives the click and long-click listeners; every bind replaces them, so a recycled row
     * never keeps the previous entry's actions.
     */
    public View contentView;
    /**
     * The entry currently bound. The transfer and thumbnail tasks compare against it to detect
     * that the view has since been rebound to another row.
     */
    HistoryEntry entry;

    /**
     * Supplies the colours, the shared thumbCache (used as the lock for it), participant names,
     * and the row list that deleteEntry edits.
     */
    ChatRowAdapter rowAdapter;

    /**
     * One listener per view; bindTextMessage swaps its entry field instead of allocating a new
     * listener on each bind.
     */
    private final OnChatBubbleClickListener bubbleClickListener = new OnChatBubbleClickListener(getContext());
    /**
     * Read once from the default display on the first setBubbleWidth call and reused afterwards.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Margins in effect before an outgoing location request set its own; bind restores them and
     * clears the array, so a recycled view does not keep that 16 px left margin.
     */
    private int[] savedMargins;

    public ChatTextView(Context context) {
        super(context);
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before bind; it only stores the collaborators and draws nothing.
     */
    public void setup(ChatRowAdapter adapter, View contentView, boolean outgoing, View thumbView) {
        this.rowAdapter = adapter;
        this.contentView = contentView;
        this.outgoing = outgoing;
        this.thumbView = thumbView;
    }

    public void bind(HistoryEntry entry) {
        this.entry = entry;

        // Restores the default 280 dp limit first, because bindLocationRequest may have narrowed
        // the bubble to 220 dp on an earlier bind.
        setBubbleWidth(280);
        if (savedMargins != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            params.setMargins(savedMargins[0], savedMargins[1], savedMargins[2], savedMargins[3]);
            this.setLayoutParams(params);
            savedMargins = null;
        }
        // TYPE_STATUS goes to the location-share layout and TYPE_EMERGENCY to the location-request
        // layout; any other type, calls included, is drawn as text.
        if (entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
            bindFileTransfer();
        } else if (entry.type == HistoryEntry.TYPE_STATUS) {
            bindLocation();
        } else if (entry.type == HistoryEntry.TYPE_EMERGENCY) {
            bindLocationRequest();
        } else {
            bindTextMessage();
        }

        // Set for every entry type; the listener reads the bound entry only when the long click
        // happens.
        contentView.setOnLongClickListener(new OnChatMsgLongClickLisener(this));
        // Runs after the type-specific setup, so anything ThemeWrapper sets takes precedence over
        // the text sizes chosen in the bind methods.
        applyTheme();
    }

    private void applyTheme() {
        ThemeWrapper.applyTypeface(getContext(), this);
        ThemeWrapper.applyTextSize(getContext(), this);
    }

    /**
     * Converts dp to pixels, with +0.5 rounding to the nearest pixel. At density 2.0, 280 dp gives
     * 560.5, stored as 560 px; at density 1.5, 220 dp gives 330.5, stored as 330 px.
     */
    private void setBubbleWidth(int widthInDp) {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            WindowManager mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            mWm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        int width = (int) (displayMetrics.density * widthInDp + 0.5);
        setMaxWidth(width);
    }

    private void bindTextMessage() {
        setGravity(Gravity.TOP | Gravity.LEFT);
        if (!BeamApp.getConfig().autoLinkDisabled) {
            setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        }

        setTextSize(16);
        // Entries whose payload is "sms" or "mms" leave the text unchanged here; all others get
        // rich text built from the content.
        if (!"sms".equals(entry.payload) && !"mms".equals(entry.payload)) {
            setText(UIController.getRichText(getContext(), entry.content));
        }
        // Junk entries get the blocked colour and skip the link-colour update.
        if (entry.isJunk) {
            setTextColor(getContext().getResources().getColor(R.color.chat_row_blocked_text));
        } else {
            setTextColor(entry.isOutgoing ? rowAdapter.incomingTextColor : rowAdapter.outgoingMapTextColor);
            setLinkTextColor(entry.isOutgoing ? rowAdapter.incomingMapTextColor : rowAdapter.outgoingBubbleTextColor);
        }
        // Clears any icon that a file-transfer or location-request bind left on this recycled
        // view.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        bubbleClickListener.entry = entry;
        contentView.setOnClickListener(bubbleClickListener);
    }

    /**
     * The text is emptied because the map thumbnail in the thumb view carries the content; tapping
     * opens the map or an error dialog.
     */
    private void bindLocation() {
        setGravity(Gravity.TOP | Gravity.LEFT);
        setAutoLinkMask(0);
        setTextSize(16);
        setText("");
        setTextColor(entry.isOutgoing ? rowAdapter.incomingTextColor : rowAdapter.outgoingMapTextColor);
        contentView.setOnClickListener(new OnLocationEntryClickListener(entry));

        // Loads a map thumbnail for the shared coordinates into the thumb view, sized as the row
        // lays out its map picture (the thumb view is not laid out yet when a row is first bound).
        if (entry.type == HistoryEntry.TYPE_STATUS) {
            // A null result, meaning no location could be read from the entry, hides the thumb
            // view instead of downloading a map.
            LocationShareInfo li = LocationShareInfo.fromHistoryEntry(entry);
            thumbView.setVisibility(li != null ? View.VISIBLE : View.GONE);
            if (li != null) {
                ContentResolver cr = this.getContext().getContentResolver();
                new ImageDownloader(thumbView, li.latitude, li.longitude,
                        thumbView.findViewById(R.id.map).getLayoutParams().width,
                        thumbView.findViewById(R.id.map).getLayoutParams().height, cr).download();
            }
        } else {
            thumbView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the text by direction and extraFlags. Outgoing requests get the outgoing text, a 220
     * dp width and a custom margin. Incoming requests with flags 4 or 2 get the location text,
     * flags 3 get the rejected text, and other flags get the requester's name formatted into the
     * incoming text at the full 280 dp.
     */
    private void bindLocationRequest() {
        setGravity(Gravity.TOP | Gravity.LEFT);
        setAutoLinkMask(0);
        setTextSize(16);
        int textWidth = 280;
        if (entry.isOutgoing) {
            setText(getContext().getString(R.string.chat_history_row_msg_location_outgoing));
            textWidth = 220;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            // Saved so the next bind can put the row's original margins back.
            savedMargins = new int[]{params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin};
            // setMargins takes pixels, so this left margin is 16 px whatever the screen density.
            params.setMargins(16, 0, 0, 0);
            this.setLayoutParams(params);
        } else if (entry.extraFlags == 4 || entry.extraFlags == 2) {
            setText(getContext().getString(R.string.chat_history_row_msg_location));
            textWidth = 220;
        } else if (entry.extraFlags == 3) {
            setText(getContext().getString(R.string.chat_history_row_msg_location_rejected));
            textWidth = 220;
        } else {
            String label = rowAdapter.getParticipantName(entry.remoteUri, entry.remoteDisplayName, false);
            setText(String.format(getContext().getString(R.string.chat_history_row_msg_location_incoming), label));
        }
        // Overrides the 280 dp limit that bind set just before.
        setBubbleWidth(textWidth);
        setTextColor(entry.isOutgoing ? rowAdapter.incomingTextColor : rowAdapter.outgoingMapTextColor);
        if (entry.isOutgoing) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_location_request_chat_bubble, 0);
        } else {
            // The extra right-hand icon appears only when extraFlags is 0. That is the one
            // incoming case in which OnLocationEntryClickListener opens the request dialog,
            // provided the content is null.
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_request_chat_bubble, 0, entry.extraFlags == 0 ? R.drawable.ft_icon_more : 0, 0);
        }
        contentView.setOnClickListener(new OnLocationEntryClickListener(entry));
    }

    /**
     * Also called from reloadEntry once a transfer leaves the in-progress states, so it must be
     * safe to call again on an already-bound view.
     */
    final void bindFileTransfer() {
        setTextSize(12);
        setAutoLinkMask(0);
        if (entry.isOutgoing) {
            setGravity(Gravity.TOP | Gravity.RIGHT);
        } else {
            setGravity(Gravity.TOP | Gravity.LEFT);
        }

        Log.log("ChatTextView : updateToFileTransfer: state: ", entry.extraFlags);
        // By this dispatch, extraFlags 4 gets the finished layout, 1, 2, 3 and 7 get the polling
        // in-progress layout, and every other value, 0 included, gets the failed layout.
        if (entry.extraFlags == 4) {
            bindFinishedTransfer();
        } else if (entry.extraFlags == 3
                || entry.extraFlags == 2
                || entry.extraFlags == 1
                || entry.extraFlags == 7) {
            bindOngoingTransfer();
        } else {
            bindFailedTransfer();
        }
    }

    /**
     * Creates the cache slot for this file path under the cache lock before loadFileIcon runs, so
     * loadFileIcon receives a non-null wrapper. Only image files, judged by the MIME type of the
     * path, go on to a thumbnail; others show the static type icon.
     */
    private void bindFinishedTransfer() {
        AvatarWrapper aw;
        synchronized (rowAdapter.thumbCache) {
            String thumbKey = entry.content;
            aw = (AvatarWrapper) rowAdapter.thumbCache.get(thumbKey);
            if (aw == null) {
                aw = new AvatarWrapper();
                rowAdapter.thumbCache.put(thumbKey, aw);
            }
        }
        contentView.setOnClickListener(new OpenFileListener(entry.content));
        int icon = getFileTransferIcon(entry);
        String transferTxt = UIController.getFileName(entry.content);
        StringBuilder sb = new StringBuilder();
        if (entry.isOutgoing) {
            sb.append(getContext().getString(R.string.chat_txtview_sent) + "\n");
        } else {
            sb.append(getContext().getString(R.string.chat_txtview_received) + "\n");
        }
        // Two lines of text: the sent or received label, then the file name.
        setText(sb.append(transferTxt).toString());
        setTextColor(entry.isOutgoing ? rowAdapter.textDecoColor : rowAdapter.textDecoIncomingColor);
        if (icon == R.drawable.cht_new_def_photo) {
            loadFileIcon(icon, aw);
        } else {
            setIconDrawable(icon);
        }
    }

    /**
     * Uses the wrapper's state: 4 means a thumbnail is cached and shown at once. In any other
     * state the plain icon is shown, and only state 0 moves to 1 and queues a load. A path is
     * therefore loaded at most once while it stays in the cache, and a failed load (state 2) is
     * not retried here. With a null wrapper, the slot is looked up or created as in
     * bindFinishedTransfer.
     */
    final void loadFileIcon(int iconId, AvatarWrapper aw) {
        Bitmap b = null;
        if(aw == null){
            synchronized (rowAdapter.thumbCache) {
                String thumbKey = entry.content;
                aw = (AvatarWrapper) rowAdapter.thumbCache.get(thumbKey);
                if (aw == null) {
                    aw = new AvatarWrapper();
                    rowAdapter.thumbCache.put(thumbKey, aw);
                }
            }
        }
        // thumbnail states: 0 = none, 1 = loading, 2 = failed, 4 = loaded
        if (aw.state == 4) {
            b = aw.thumbnail;
        } else {
            // Stores the fallback icon id in the wrapper for the rows that share this file path.
            aw.resourceId = iconId;
            if (aw.state == 0) {
                aw.state = 1;
                ThreadManager.post(new ChatTextView.LoadThumbTask(entry, entry.content), 0);
            }
        }
        if (b == null) {
            setIconDrawable(iconId);
        } else {
            setThumbnail(b);
        }
    }

    /**
     * Tapping offers to cancel the transfer identified by msgId. The first update runs
     * synchronously on the calling thread, so the bubble shows progress at once; later updates are
     * re-posted by the task itself.
     */
    private void bindOngoingTransfer() {
        contentView.setOnClickListener(new CancelFileTransferListener(entry.msgId));
        new UpdateOngoingFileTransferTask(entry).run();
    }

    private void bindFailedTransfer() {
        // A null listener leaves a failed transfer with no tap action.
        contentView.setOnClickListener(null);
        setIconDrawable(getFileTransferIcon(entry));
        setText(getFailedTransferText());
        setTextColor(rowAdapter.fileTransferFailedColor);
    }

    /**
     * Error title on the first line and the file name on the second, with 15 passed as the length
     * limit to ellipsizeMiddle.
     */
    private String getFailedTransferText() {
        int maxTxtLength = 15;
        String transferTxt = UIController.getFileName(entry.content);
        transferTxt = UIController.ellipsizeMiddle(transferTxt, maxTxtLength);
        String errorTxt = TimeFormatter.getFileTransferErrorTitle(getContext(), entry);
        return errorTxt + "\n" + transferTxt;
    }

    /**
     * Outgoing bubbles carry the icon on the right, incoming ones on the left; the other three
     * sides are cleared.
     */
    private void setIconDrawable(int iconId) {
        if (entry.isOutgoing) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        }
    }

    /**
     * setCompoundDrawables does not size its drawables, so explicit bounds are required; they
     * match the bitmap's pixel size.
     */
    private void setThumbnail(Bitmap b) {
        Drawable thumb = new BitmapDrawable(b);
        thumb.setBounds(0, 0, b.getWidth(), b.getHeight());
        if (entry.isOutgoing) {
            setCompoundDrawables(null, null, thumb, null);
        } else {
            setCompoundDrawables(thumb, null, null, null);
        }
    }

    /**
     * Uses only the MIME type of the path. For example "image/jpeg" gives the photo icon and
     * "video/mp4" the video icon, while an unknown or null type gives the generic icon.
     */
    private int getFileTransferIcon(HistoryEntry entry) {
        Log.log("ChatTextView: getFileTransferIcon: file path: ", entry.content);
        String mimeType = UIController.getMimeTypeFromPath(entry.content);
        if (mimeType != null && mimeType.startsWith("image/")) {
            return R.drawable.cht_new_def_photo;
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            return R.drawable.cht_new_def_video;
        } else {
            return R.drawable.cht_new_def_other;
        }
    }

    /**
     * Polls the "ft2" file-transfer service for the bound entry and rewrites the text with status,
     * file name and a cancel hint. It holds only the identity hash of the entry it was created
     * for, not a reference to it.
     */
    class UpdateOngoingFileTransferTask extends SafeRunnable {

        private final int entryHash;

        UpdateOngoingFileTransferTask(HistoryEntry entry) {
            entryHash = System.identityHashCode(entry);
        }

        @Override
        public void doRun() {
            Log.log("ChatTextView: UpdateOngoingFileTransferTask: ");
            // If the view has been rebound to a different entry object, even one with equal
            // content, this run returns and does not re-post itself, so the polling loop ends for
            // the recycled view.
            if (entryHash != System.identityHashCode(ChatTextView.this.entry)) {
                Log.log("ChatTextView: UpdateOngoingFileTransferTask: entryId != hashCode");
                return;
            }
            Log.log("ChatTextView: UpdateOngoingFileTransferTask: state: ", ChatTextView.this.entry.extraFlags);
            if (ChatTextView.this.entry.extraFlags == 3
                    || ChatTextView.this.entry.extraFlags == 2
                    || ChatTextView.this.entry.extraFlags == 1
                    || ChatTextView.this.entry.extraFlags == 7) {
                Log.log("ChatTextView: update in progress task");
                FileTransferInfo ft;
                try {
                    // Looked up by the entry's msgId; an OblafenException is treated the same as
                    // finding no transfer.
                    ft = ((FileTransferService) OblafenController.getInstance().getService("ft2")).getFileTransferInfo(ChatTextView.this.entry.msgId);
                } catch (OblafenException e) {
                    ft = null;
                    e.printStackTrace();
                }
                // With no live transfer info, the stored history entry is reloaded to learn the
                // final state.
                if (ft == null) {
                    reloadEntry();
                } else {
                    int state = ft.state;
                    String transferTxt = ft.getFilename();
                    StringBuilder sb = new StringBuilder(40);
                    // Transfer state 2 shows the waiting text and states 1 or 7 the queued text.
                    // Other states show sending or receiving, with a percentage only for state 3.
                    // For example, progress 42.7 is cast to int and shown as " - 42%".
                    if (state == 2) {
                        sb.append(ChatTextView.this.getContext().getString(R.string.chat_txtview_vait_response) + "\n");
                        sb.append(transferTxt);
                        sb.append("\n" + ChatTextView.this.getContext().getString(R.string.chat_txtview_cancel));
                    } else if (state == 1 || state == 7) {
                        sb.append(ChatTextView.this.getContext().getString(R.string.chat_txtview_queued) + "\n");
                        sb.append(transferTxt);
                        sb.append("\n" + ChatTextView.this.getContext().getString(R.string.chat_txtview_cancel));
                    } else {
                        if (ChatTextView.this.entry.isOutgoing) {
                            sb.append(ChatTextView.this.getContext().getString(R.string.chat_txtview_sending));
                        } else {
                            sb.append(ChatTextView.this.getContext().getString(R.string.chat_txtview_receiving));
                        }
                        if (state == 3) {
                            sb.append(" - ");
                            sb.append((int) ft.getProgress());
                            sb.append("%");
                        }
                        sb.append('\n');
                        sb.append(transferTxt);
                        sb.append("\n" + ChatTextView.this.getContext().getString(R.string.chat_txtview_cancel));
                    }
                    Log.log("ChatTextView: UpdateOngoingFileTransferTask: setText: ", sb.toString());
                    setText(sb.toString());
                    setTextColor(ChatTextView.this.entry.isOutgoing ? rowAdapter.incomingTextColor : rowAdapter.outgoingMapTextColor);
                    // Outgoing transfers go through loadFileIcon and can show an image thumbnail;
                    // incoming ones show the plain type icon while in progress.
                    int icon = getFileTransferIcon(entry);
                    if (entry.isOutgoing) {
                        loadFileIcon(icon, null);
                    } else {
                        setIconDrawable(icon);
                    }
                    // View.postDelayed queues this same task on the view's UI thread; each run
                    // that reaches this line schedules the next one 500 ms later.
                    postDelayed(this, 500);
                }
            } else {
                reloadEntry();
            }
        }

        /**
         * Copies content, flags, read state and timestamp from a fresh copy into the bound entry
         * object rather than replacing it, so the identity hash checked in doRun still matches.
         * Once the new flags are outside 1, 2, 3 and 7, bindFileTransfer redraws the row as
         * finished or failed.
         */
        private void reloadEntry() {
            HistoryEntry newEntry = ChatHistoryManager.getHistoryService().getHistoryEntry(entry.rowId);
            entry.content = newEntry.content;
            entry.extraFlags = newEntry.extraFlags;
            entry.isRead = newEntry.isRead;
            entry.timestamp = newEntry.timestamp;
            if (entry.extraFlags != 3 && entry.extraFlags != 2 && entry.extraFlags != 1
                    && entry.extraFlags != 7) {
                bindFileTransfer();
            }
        }
    }

    /**
     * Acts only when extraFlags is 2 or the controller reports the entry as expired, and never for
     * junk entries. Call entries get the resend dialog and all other types the resend-message
     * dialog. Any Throwable is caught and printed, so a tap cannot propagate an error out of
     * onClick.
     */
    class OnChatBubbleClickListener implements OnClickListener {

        final Context context;
        HistoryEntry entry;

        public OnChatBubbleClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            try {
                Log.log("ChatTextView: OnChatBubbleClickListener: onclick entry.msgType=", entry.type);
                if (entry.extraFlags == 2 || OblafenController.isExpired(entry)) {
                    boolean isBlocked = entry.isJunk;
                    Log.log("ChatTextView: OnChatBubbleClickListener: onclick isBlocked = ", isBlocked);
                    if (!isBlocked) {
                        if (entry.type == HistoryEntry.TYPE_CALL) {
                            BeamDialog.showResendDialog(context, entry);
                        } else {
                            BeamDialog.showResendMessageDialog(context, entry);
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * For a shared location, opens the map screen or shows an error dialog when no location can be
     * read. For a location request with null content, the request dialog opens only for an
     * incoming entry with extraFlags 0. With content present, the request is handled like a shared
     * location.
     */
    class OnLocationEntryClickListener implements OnClickListener {
        private final HistoryEntry entry;

        public OnLocationEntryClickListener(HistoryEntry entry) {
            this.entry = entry;
        }

        @Override
        public void onClick(View v) {
            if (entry.type == HistoryEntry.TYPE_STATUS) {
                Context ctx = UIController.getAppContext();
                LocationShareInfo li = LocationShareInfo.fromHistoryEntry(entry);
                if (li == null) {
                    String dialogTitle = ctx.getString(R.string.dialog_error);
                    String dialogMessage = ctx.getString(R.string.chat_txtview_invalid_location);
                    UIController.showMessage(dialogTitle, dialogMessage);
                } else {
                    MyLocationActivity.startForHistory(UIController.getCurrentActivity(), entry);
                }
            } else if (entry.type == HistoryEntry.TYPE_EMERGENCY) {
                if (entry.content == null) {
                    if (entry.extraFlags == 0 && !entry.isOutgoing) {
                        BeamDialog.showLocationRequestDialog(UIController.getCurrentActivity(), entry);
                    }
                } else {
                    Context ctx = UIController.getAppContext();
                    LocationShareInfo li = LocationShareInfo.fromHistoryEntry(entry);
                    if (li == null) {
                        String dialogTitle = ctx.getString(R.string.dialog_error);
                        String dialogMessage = ctx.getString(R.string.chat_txtview_invalid_location);
                        UIController.showMessage(dialogTitle, dialogMessage);
                    } else {
                        MyLocationActivity.startForHistory(UIController.getCurrentActivity(), entry);
                    }
                }
            }
        }
    }

    /**
     * Gets the bitmap and sets it into the cache.
     */
    class LoadThumbTask extends SafeRunnable {

        /**
         * Kept so the refresh task can check, on the UI thread, that the view still shows this
         * file.
         */
        private final HistoryEntry entry;
        private final String filePath;

        LoadThumbTask(HistoryEntry entry, String filePath) {
            this.entry = entry;
            this.filePath = filePath;
        }
        @Override
        public void doRun() {
            // The limits 100 and 80 are passed to UIController.loadBitmap. This runs on a
            // ThreadManager thread, off the UI thread.
            Bitmap bitmap = UIController.loadBitmap(filePath, 100, 80);
            synchronized (rowAdapter.thumbCache) {
                AvatarWrapper aw = (AvatarWrapper) rowAdapter.thumbCache.get(filePath);
                if (bitmap == null) {
                    // State 2 marks a failed load; no refresh is posted and loadFileIcon will not
                    // queue this path again.
                    aw.state = 2;
                } else {
                    aw.state = 4;
                    aw.thumbnail = bitmap;
                    // View.postDelayed hands the bitmap back to the UI thread, where
                    // RefreshThumbTask may touch the view.
                    postDelayed(new RefreshThumbTask(entry, bitmap), 200);
                }
            }
        }
    }

    /**
     * Call on UI thread.
     */
    class RefreshThumbTask extends SafeRunnable {

        private final Bitmap bitmap;
        private final HistoryEntry entry;

        RefreshThumbTask(HistoryEntry entry, Bitmap bitmap) {
            this.entry = entry;
            this.bitmap = bitmap;
        }
        @Override
        public void doRun() {
            // Skips the update if the view now shows a non-file entry or a different path. For
            // example, a row recycled from "a.jpg" to "b.jpg" must not show a.jpg's thumbnail.
            if (ChatTextView.this.entry.type != HistoryEntry.TYPE_FILE_TRANSFER
                    || !entry.content.equals(ChatTextView.this.entry.content)) {
                return;
            }
            if (bitmap != null) {
                Drawable thumb = new BitmapDrawable(bitmap);
                thumb.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Keeps the current bottom drawable and replaces only the side slot, matching the
                // outgoing-right, incoming-left layout of setIconDrawable.
                Drawable[] otherDr = ChatTextView.this.getCompoundDrawables();
                if (entry.isOutgoing) {
                    ChatTextView.this.setCompoundDrawables(null, null, thumb, otherDr[3]);
                } else {
                    ChatTextView.this.setCompoundDrawables(thumb, null, null, otherDr[3]);
                }
            }
            ChatTextView.this.invalidate();
        }
    }

    /**
     * Created with the entry's msgId; tapping only opens the cancel dialog, which receives that
     * id.
     */
    public class CancelFileTransferListener implements OnClickListener {

        private final String transferId;

        public CancelFileTransferListener(String transferId) {
            this.transferId = transferId;
        }

        @Override
        public void onClick(View v) {
            BeamDialog.showCancelFileDialog(UIController.getCurrentActivity(), transferId);
        }
    }

    /**
     * This class handles Click actions on the ChatRow.
     */
    class OnChatMsgLongClickLisener implements OnLongClickListener {

        final ChatTextView view;

        public OnChatMsgLongClickLisener(ChatTextView view) {
            this.view = view;
        }

        @Override
        public boolean onLongClick(View v) {
            // For types other than calls and audio, the dialog has a single entry (item1), which
            // maps to index 0 and so deletes the entry.
            Log.logDebug("ChatTextView: onLongClick: entry.content=", view.entry.content);
            final CharSequence items[];
            boolean hasOffset = false;
            if (view.entry.type != HistoryEntry.TYPE_CALL && view.entry.type != HistoryEntry.TYPE_AUDIO) {
                items = new String[]{view.getContext().getString(R.string.chat_txtview_item1)};
            } else {
                boolean isCall = view.entry.type == HistoryEntry.TYPE_CALL;
                boolean isOutgoing = view.entry.isOutgoing;
                // errorCode 10 on a call entry marks it as an SMS; deleteEntry uses the same test
                // to choose the SMS provider when deleting.
                boolean isSms = isCall && (view.entry.errorCode == 10);
                // An SMS can be resent only with extraFlags 2. Any other call or audio entry can
                // be resent unless extraFlags is 1 or 128.
                boolean allowsResending = isSms
                        ? (view.entry.extraFlags == 2)
                        : (view.entry.extraFlags != 1
                        && view.entry.extraFlags != 128);
                boolean showResend = isCall && isOutgoing && allowsResending;
                List<String> itemsList = new ArrayList<String>(5);
                // When the SMS path requires the default SMS app, item1 is left out and all later
                // indices shift down by one.
                if (isSms && UIController.needsDefaultSmsApp(view.getContext())) {
                    //we do not use this on SMS
                    hasOffset = true;
                } else {
                    itemsList.add(view.getContext().getString(R.string.chat_txtview_item1));
                }
                itemsList.add(view.getContext().getString(R.string.chat_txtview_item2));
                itemsList.add(view.getContext().getString(R.string.chat_txtview_item3));
                if (showResend) {
                    itemsList.add(view.getContext().getString(R.string.dialog_resend));
                }
                itemsList.add(view.getContext().getString(R.string.chat_txtview_item4));
                items = itemsList.toArray(new String[itemsList.size()]);
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
            alert.setTitle(view.getContext().getString(R.string.chat_txtview_options));
            // Example: an outgoing SMS with extraFlags 2 when the default SMS app is required
            // gives the four items item2, item3, resend and item4. Tapping position 2 becomes item
            // 3, and since the length is 4 the content is sent as SMS; position 3 becomes item 4,
            // the info dialog.
            final boolean skipFirst = hasOffset;
            alert.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int item) {
                    try {
                        if (skipFirst) {
                            // Shifts the tapped position back to the full-list index so the same
                            // index dispatch below serves both layouts.
                            item++;
                        }
                        if (item == 0) {
                            view.deleteEntry(view.entry);
                        } else if (item == 1) {
                            ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the raw entry content, not the rich text shown in the bubble.
                            clipboard.setText(view.entry.content);
                        } else if (item == 2) {
                            Activity act = UIController.getCurrentActivity();
                            // Acts only when the foreground activity is a ChatActivity that is not
                            // finishing; otherwise the tap does nothing.
                            if (act != null && !act.isFinishing() && act instanceof ChatActivity) {
                                ((ChatActivity) act).pickContactToShare(view.entry.content);
                            }
                        } else if (item == 3) {
                            // Resend is listed when the list has five items, or four with the
                            // delete item left out, and only then does index 3 send the content as
                            // SMS; otherwise index 3 goes to the info dialog.
                            if (items.length == (skipFirst ? 4 : 5)) {
                                Activity act = UIController.getCurrentActivity();
                                if (act != null && !act.isFinishing() && act instanceof ChatActivity) {
                                    ((ChatActivity) act).sendSmsMessage(view.entry.content);
                                }
                            } else {
                                BeamDialog.showChatStatusesInfoDialog(view.getContext(), view.entry);
                            }
                        } else if (item == 4) {
                            BeamDialog.showChatStatusesInfoDialog(view.getContext(), view.entry);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            return true;
        }
    }

    class OpenFileListener implements OnClickListener {

        private final String filePath;

        OpenFileListener(String absoluteFilePath) {
            this.filePath = absoluteFilePath;
        }
        @Override
        public void onClick(View v) {
            // Takes everything after the last dot; "/sdcard/x/photo.jpg" gives "jpg". A path with
            // no dot yields the whole path, since lastIndexOf returns -1.
            final String extension = filePath.substring(filePath.lastIndexOf('.') + 1);
            TimeFormatter.openReceivedFile(getContext(), filePath, UIController.getMimeTypeFromExtension(extension));
        }
    }

    /**
     * Removes the row from the adapter and refreshes it first, so the row disappears at once.
     * Storage deletion is then posted to the UI handler; if no handler is available, only the
     * on-screen list changes.
     */
    final void deleteEntry(final HistoryEntry entry) {
        rowAdapter.remove(entry);
        rowAdapter.setNeedsRefresh(true);
        rowAdapter.notifyDataSetChanged();
        Handler handler = UIController.getUiHandler();
        if (handler != null) {
            handler.post(new SafeRunnable() {
                @Override
                public void doRun() {
                    Log.logDebug("ChatTextView: deleteEntry: entry.rowId=", entry.rowId, ", entry.content=", entry.content);
                    // Tries the messaging manager first. A result of 0 or less falls back to the
                    // SMS provider for errorCode 10 entries, or otherwise to the history store
                    // scoped to the local user's URI.
                    if(MessagingManager.peekInstance().deleteChatEntry(entry)<=0){
                        if(entry.errorCode == 10){
                            SmsHelper.deleteSms(getContext().getContentResolver(), entry.rowId);
                        } else {
                            HistoryHandler.deleteEntry(getContext().getContentResolver(), entry.rowId, OblafenController.getInstance().getLocalUserUri());
                        }
                    }
                }
            });
        }
    }
}
