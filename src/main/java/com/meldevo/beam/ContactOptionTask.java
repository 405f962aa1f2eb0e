/*
 * Shows or hides one predefined row of the contact card, looked up by view ids in the fragment's
 * view. For VISIBLE it shows the row and wires a ContactRowClickListener for the action. It also
 * sets the row's text, text colour, icon and icon background from resource ids. Any other
 * visibility value is applied to the row and, when one is given, to an extra view.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.SafeRunnable;

class ContactOptionTask extends SafeRunnable {
    private final int textRes;
    private final int iconRes;
    private final int rowId;
    private final ContactAction action;
    private final int textColorRes;
    private final int visibility;
    private final int extraViewId;
    private final int textId;
    private final int iconId;
    private final int iconBackgroundRes;
    final ContactCardFragment fragment;

    public ContactOptionTask(ContactCardFragment fragment, int textRes, int iconRes, int rowId, int textId, int iconId,
                             int iconBackgroundRes, ContactAction action, int textColorRes, int visibility, int extraViewId) {
        this.fragment = fragment;
        this.textRes = textRes;
        this.iconRes = iconRes;
        this.rowId = rowId;
        this.action = action;
        this.textColorRes = textColorRes;
        this.visibility = visibility;
        this.extraViewId = extraViewId;
        this.textId = textId;
        this.iconId = iconId;
        this.iconBackgroundRes = iconBackgroundRes;
    }

    @Override
    public void doRun() {
        View view;
        // Every lookup goes through getView(), so this must run while the fragment's view exists.
        TextView textView = (TextView) fragment.getView().findViewById(textId);
        View recordedView = fragment.getView().findViewById(rowId);
        ImageView imageView = (ImageView) fragment.getView().findViewById(iconId);
        if (visibility == View.VISIBLE) {
            recordedView.setVisibility(View.VISIBLE);
            recordedView.setOnClickListener(new ContactRowClickListener(fragment, action));
            textView.setText(textRes);
            textView.setTextColor(fragment.getResources().getColor(textColorRes));
            imageView.setImageResource(iconRes);
            imageView.setBackgroundResource(iconBackgroundRes);
        } else {
            // When hiding, only visibility changes; the row keeps its earlier listener, text and
            // icon.
            recordedView.setVisibility(visibility);
            // Zero means no extra view. A non-zero id that is not found is skipped.
            if (extraViewId != 0) {
                view = fragment.getView().findViewById(extraViewId);
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }
    }
}
