package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.GroupFileTransferActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.File;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;
import oblafen.history.HistoryEntry;

/**
 * Shows one file transfer of a chat or group list row: the file's name and size, what state the
 * transfer is in, its progress while it runs, a preview of a received picture and a button that
 * cancels a running transfer. The entry's msgId is the transfer id and extraFlags its state.
 * The row layout is inflated into this view when updateEntry names another layout.
 */
public class FiletransferView extends RelativeLayout implements View.OnClickListener {
    protected View rowView;
    protected HistoryEntry entry;
    protected BaseAdapter adapter;
    /** 0 while the transfer runs, 1 for a finished file's preview, 2 for a failed outgoing one. */
    protected int mode;
    private int layoutRes;

    public FiletransferView(Context context) {
        super(context);
    }

    public FiletransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowView(View rowView) {
        this.rowView = rowView;
    }

    public View getRowView() {
        return rowView;
    }

    public HistoryEntry getEntry() {
        return entry;
    }

    public void updateEntry(int layoutRes, HistoryEntry entry, BaseAdapter adapter, int mode) {
        if (this.layoutRes != layoutRes) {
            removeAllViews();
            LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
            this.layoutRes = layoutRes;
            View cancel = findViewById(R.id.ft_cancel);
            if (cancel != null) {
                cancel.setOnClickListener(this);
            }
            setOnClickListener(this);
        }
        this.entry = entry;
        this.adapter = adapter;
        this.mode = mode;
        bind();
    }

    /**
     * The file's name: the last part of its path or Uri; a group chat's row of transfers, their
     * count; a picture message's part, the message's text.
     */
    protected String fileName() {
        if (entry.content == null) {
            return "";
        }
        if (entry.type == HistoryEntry.TYPE_NOTIFICATION) {
            return filesText(getContext(), entry);
        }
        if (entry.content.startsWith("content://mms/")) {
            return entry.resumeToken;
        }
        return new File(entry.content).getName();
    }

    /** A group chat's row of transfers (their ids, comma separated): how many files, as "3 files". */
    public static String filesText(Context context, HistoryEntry entry) {
        return entry.content.split(",").length + " " + context.getString(R.string.camera_integration_files);
    }

    protected void bind() {
        setText(R.id.ft_file_name, fileName());
        setText(R.id.ft_file_size, entry.fileSizeText);
        setText(R.id.ft_state_text, stateText());

        boolean running = entry.extraFlags == FileTransferInfo.STATE_ACTIVE
                || entry.extraFlags == FileTransferInfo.STATE_ACCEPTING;
        ProgressBar progress = (ProgressBar) findViewById(R.id.ft_progress);
        if (progress != null) {
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
            if (running) {
                FileTransferInfo info = transferInfo();
                progress.setProgress(info == null ? 0 : (int) info.getProgress());
            }
        }
        View cancel = findViewById(R.id.ft_cancel);
        if (cancel != null) {
            cancel.setVisibility(running || entry.extraFlags == FileTransferInfo.STATE_QUEUED
                    || entry.extraFlags == FileTransferInfo.STATE_PENDING ? View.VISIBLE : View.GONE);
        }
        ImageView preview = (ImageView) findViewById(R.id.ft_preview);
        if (preview != null) {
            Bitmap bitmap = null;
            // a picture message's part (content://mms/part/<id>) is here once the row shows it
            boolean mms = entry.content != null && entry.content.startsWith("content://mms/");
            if ((entry.extraFlags == FileTransferInfo.STATE_SUCCESSFUL || mms) && entry.content != null) {
                String mime = mms ? UIController.getMimeTypeForEntry(entry) : UIController.getMimeTypeFromPath(entry.content);
                if (mime != null && mime.startsWith("image/")) {
                    bitmap = mms ? UIController.loadBitmapFromUri(android.net.Uri.parse(entry.content))
                            : UIController.loadBitmap(entry.content, 160, 160);
                }
            }
            preview.setImageBitmap(bitmap);
            preview.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        }
    }

    protected String stateText() {
        Context c = getContext();
        switch (entry.extraFlags) {
            case FileTransferInfo.STATE_QUEUED:
                return c.getString(R.string.chat_txtview_queued);
            case FileTransferInfo.STATE_PENDING:
                return c.getString(R.string.chat_txtview_vait_response);
            case FileTransferInfo.STATE_ACTIVE:
            case FileTransferInfo.STATE_ACCEPTING:
                return c.getString(entry.isOutgoing ? R.string.chat_txtview_sending : R.string.chat_txtview_receiving);
            case FileTransferInfo.STATE_SUCCESSFUL:
                return c.getString(R.string.filetransfer_state_done);
            case FileTransferInfo.STATE_FAILED:
            case FileTransferInfo.STATE_FORBIDDEN:
                return c.getString(R.string.filetransfer_state_failed);
            default:
                return "";
        }
    }

    protected FileTransferInfo transferInfo() {
        if (entry == null || entry.msgId == null || !OblafenController.hasClient()) {
            return null;
        }
        FileTransferService service = OblafenController.getInstance().getFt2Service();
        return service == null ? null : service.getFileTransferInfo(entry.msgId);
    }

    protected void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * The cancel button stops the running transfer; a tap on a finished file or a picture message's
     * part opens it, on a group chat's row of transfers lists them.
     */
    @Override
    public void onClick(View v) {
        if (v == this && entry != null && entry.type == HistoryEntry.TYPE_NOTIFICATION) {
            GroupFileTransferActivity.start(getContext(), 1, entry.content);
        } else if (v == this && entry != null && entry.content != null && entry.content.startsWith("content://mms/")) {
            TimeFormatter.openReceivedFile(getContext(), entry.content, UIController.getMimeTypeForEntry(entry));
        } else if (v == this && entry != null && entry.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
            TimeFormatter.openReceivedFile(getContext(), entry.content, UIController.getMimeTypeFromPath(entry.content));
        } else if (v.getId() == R.id.ft_cancel && entry != null && entry.msgId != null && OblafenController.hasClient()) {
            FileTransferService service = OblafenController.getInstance().getFt2Service();
            if (service != null) {
                Log.log("FiletransferView: cancel ", entry.msgId);
                service.cancel(entry.msgId);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
