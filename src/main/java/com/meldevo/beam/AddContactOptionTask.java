/*
 * Builds one option row for the contact card and adds it to a layout. If a prebuilt entry is
 * supplied, that entry's view replaces the layout's contents and nothing else happens. Otherwise
 * the task inflates contact_card_option_row and styles it by action type. Invitation and warning
 * rows go into layout with no title or separator. All other types go into sectionLayout with a
 * title and a subtitle resource. Each inflated row gets a ContactRowClickListener, its type is
 * recorded in the fragment's addedOptions, and the fragment then recomputes separators for the
 * target layout.
 */
package com.meldevo.beam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.views.ContactCardSimpleEntry;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyledTextBuilder;

class AddContactOptionTask extends SafeRunnable {
    final ContactCardFragment fragment;
    final ContactCardSimpleEntry entry;
    final LinearLayout layout;
    final ContactAction action;
    final LayoutInflater inflater;
    final StyledTextBuilder subTitle;
    final int iconRes;
    final LinearLayout sectionLayout;
    final String titleText;
    final int subTitleRes;

    AddContactOptionTask(ContactCardFragment fragment, ContactCardSimpleEntry entry, LinearLayout layout, ContactAction action, LayoutInflater inflater, StyledTextBuilder subTitle, int iconRes, LinearLayout sectionLayout, String titleText, int subTitleRes) {
        this.fragment = fragment;
        this.entry = entry;
        this.layout = layout;
        this.action = action;
        this.inflater = inflater;
        this.subTitle = subTitle;
        this.iconRes = iconRes;
        this.sectionLayout = sectionLayout;
        this.titleText = titleText;
        this.subTitleRes = subTitleRes;
    }

    @Override
    public void doRun() {
        // A supplied entry wins: the layout is cleared so it holds only that entry, and no row is
        // inflated, wired or recorded in addedOptions.
        if (this.entry != null) {
            this.layout.removeAllViews();
            this.layout.addView(this.entry.getView());
            Log.log("ContactCardFragment: addContactOption action = ", this.action.type);
            return;
        }
        // Inflated without a parent; it is attached to the chosen target layout only at the end,
        // after styling.
        View inflatedView = this.inflater.inflate(R.layout.contact_card_option_row, null);
        LinearLayout targetLayout = null;
        // Both invitation states share one slot: the layout is cleared first, so a new invitation
        // row replaces whatever the layout held.
        if (this.action.type == ContactActionType.ACTION_SEND_INVITATION || this.action.type == ContactActionType.ACTION_SENDED_INVITATION) {
            Log.log(new Object[]{"ContactCardFragment: addContactOption: title = ACTION_SEND_INVITATION ACTION_SENDED_INVITATION"});
            this.layout.removeAllViews();
            targetLayout = this.layout;
            ImageView iconView = (ImageView) inflatedView.findViewById(R.id.left_icon);
            TextView subTitleView = (TextView) inflatedView.findViewById(R.id.sub_title);
            // Invitation rows always show the fixed app icon; iconRes is ignored here.
            iconView.setImageResource(R.drawable.icon);
            subTitleView.setText(this.subTitle);
            // Each view fades in with its own Animation: one instance keeps the state of one run,
            // and a view sharing it with another was left faded out.
            iconView.startAnimation(AnimationUtils.loadAnimation(iconView.getContext(), R.anim.fadein));
            subTitleView.startAnimation(AnimationUtils.loadAnimation(iconView.getContext(), R.anim.fadein));
            // The title and separator are hidden, the selector background moves to container_area
            // (the view that takes clicks), and resource 0 clears the row's own background.
            inflatedView.findViewById(R.id.title).setVisibility(View.GONE);
            inflatedView.findViewById(R.id.container_area).setBackgroundResource(R.drawable.row_selector);
            inflatedView.findViewById(R.id.sep).setVisibility(View.GONE);
            inflatedView.setBackgroundResource(0);
        } else if (this.action.type == ContactActionType.ACTION_WARNING) {
            Log.log(new Object[]{"ContactCardFragment: addContactOption: title = ACTION_WARNING"});
            // Unlike the invitation branch, the layout is not cleared, so warning rows are added
            // after any rows it already holds.
            targetLayout = this.layout;
            ImageView iconView = (ImageView) inflatedView.findViewById(R.id.left_icon);
            TextView subTitleView = (TextView) inflatedView.findViewById(R.id.sub_title);
            iconView.setImageResource(this.iconRes);
            subTitleView.setText(this.subTitle);
            iconView.startAnimation(AnimationUtils.loadAnimation(iconView.getContext(), R.anim.fadein));
            subTitleView.startAnimation(AnimationUtils.loadAnimation(iconView.getContext(), R.anim.fadein));
            inflatedView.findViewById(R.id.title).setVisibility(View.GONE);
            inflatedView.findViewById(R.id.container_area).setBackgroundResource(R.drawable.row_selector);
            inflatedView.findViewById(R.id.sep).setVisibility(View.GONE);
            inflatedView.setBackgroundResource(0);
        } else {
            // Regular actions go to the section layout and take their subtitle from a string
            // resource rather than the styled subtitle.
            targetLayout = this.sectionLayout;
            ((ImageView) inflatedView.findViewById(R.id.left_icon)).setImageResource(this.iconRes);
            // The title is hidden when it equals the app name ignoring case, so a title that
            // matches the app name in any letter case shows no title line.
            if (this.titleText.equalsIgnoreCase(this.fragment.getString(R.string.app_name))) {
                inflatedView.findViewById(R.id.title).setVisibility(View.GONE);
            } else {
                inflatedView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                ((TextView) inflatedView.findViewById(R.id.title)).setText(this.titleText);
            }
            ((TextView) inflatedView.findViewById(R.id.sub_title)).setText(this.subTitleRes);
        }
        // The listener is both set on container_area and kept as the row's tag, so code holding
        // the row view can reach its action.
        ContactRowClickListener l = new ContactRowClickListener(this.fragment, this.action);
        inflatedView.findViewById(R.id.container_area).setOnClickListener(l);
        inflatedView.setTag(l);
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // fixSeparators runs after addView so the new row is counted among the target layout's
        // children.
        this.fragment.addedOptions.add(this.action.type);
        targetLayout.addView(inflatedView);
        this.fragment.fixSeparators(targetLayout);
    }
}
