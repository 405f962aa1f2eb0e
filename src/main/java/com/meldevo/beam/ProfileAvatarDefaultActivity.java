/*
 * Lets the user pick a profile avatar from a horizontal strip of images and uploads the chosen
 * one. onCreate puts the current avatar, or a default round image, first in the strip and in
 * avatarViews, selects it, and posts an ExampleAvatarsTask on the main looper. The two create
 * methods give views ids counting up from 9000, and selectAvatar marks the view with a given id as
 * selected and records its position in selectedIndex. Confirming tints each selected bitmap,
 * uploads it on a new thread through AvatarUploadTask, and finishes. The save-success and
 * save-failure toast runnables are held for that upload flow.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.RoundedImageView;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class ProfileAvatarDefaultActivity extends OblafenActivity implements OnClickListener {

    private static final int overlayColor = Color.parseColor("#33FFFFFF"); //translucent white
    /**
     * Last id handed out; the create methods pre-increment it, so after the reset to 9000 the
     * first created view gets 9001.
     */
    private int nextViewId;
    /**
     * Position in avatarViews of the selected view, or -1 when no view matches.
     */
    private int selectedIndex = -1;
    private int initialIndex = -1;
    /**
     * Only views held here can be selected through a click in onClick.
     */
    ArrayList avatarViews;
    final Runnable saveSuccessToastRunnable = new AvatarSaveSuccessToastTask(this);
    final Runnable saveFailureToastRunnable = new AvatarSaveFailureToastTask(this);

    public static void start(Activity origin) {
        Intent intent = new Intent(origin, ProfileAvatarDefaultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        origin.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.profile_avatar_default);
        this.nextViewId = 9000;
        this.avatarViews = new ArrayList();

        ((HorizontalScrollView) findViewById(R.id.otb_profile_pic_scroll)).requestDisallowInterceptTouchEvent(true);
        Bitmap avatar = MyProfile.getInstance(this).getProfile().getAvatar();
        RoundedImageView avatarView;
        if (avatar == null) {
            avatarView = createRoundedImageView(BitmapFactory.decodeResource(getResources(), R.drawable.avatar_round_big));
        } else {
            avatarView = createRoundedImageView(avatar);
        }
        ((LinearLayout) findViewById(R.id.examples_container)).addView(avatarView);
        this.avatarViews.add(avatarView);
        this.initialIndex = 0;
        // The first view was created with id 9001, so selecting by its getId() marks it and gives
        // selectedIndex 0.
        selectAvatar(avatarView.getId());
        Handler handler = new Handler(getMainLooper());
        // The example avatars are added after onCreate returns, because the task is posted to the
        // main looper.
        handler.post(new ExampleAvatarsTask(this));
        if (this.initialIndex < 0) {
            this.initialIndex = 0;
            selectAvatar(9000);
        }
        ((TextView) findViewById(R.id.confirm_select_btn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.cancel_select_btn)).setOnClickListener(this);
    }

    public ImageView createImageViewFromResource(int resourceId) {
        return createImageView(BitmapFactory.decodeResource(getResources(), resourceId));
    }

    /**
     * Each new view takes the next id and is 120dp square with 5dp side margins, 9dp padding and
     * the selectable container background; clicks come back to onClick.
     */
    public ImageView createImageView(Bitmap bitmap) {
        ImageView imageView = new ImageView(this);
        int id = ++this.nextViewId;
        imageView.setId(id);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TimeFormatter.dpToPx(this, 120.0F), TimeFormatter.dpToPx(this, 120.0F));
        layoutParams.setMargins(TimeFormatter.dpToPx(this, 5.0F), 0, TimeFormatter.dpToPx(this, 5.0F), 0);
        imageView.setLayoutParams(layoutParams);
        int padding = TimeFormatter.dpToPx(this, 9.0F);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setBackgroundResource(R.drawable.otb_profile_container_sel);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(this);
        return imageView;
    }

    /**
     * Builds a RoundedImageView the same way as createImageView, but with 16dp padding.
     */
    public RoundedImageView createRoundedImageView(Bitmap bitmap) {
        RoundedImageView imageView = new RoundedImageView(this);
        int id = ++this.nextViewId;
        imageView.setId(id);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TimeFormatter.dpToPx(this, 120.0F), TimeFormatter.dpToPx(this, 120.0F));
        layoutParams.setMargins(TimeFormatter.dpToPx(this, 5.0F), 0, TimeFormatter.dpToPx(this, 5.0F), 0);
        imageView.setLayoutParams(layoutParams);
        int padding = TimeFormatter.dpToPx(this, 16.0F);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setBackgroundResource(R.drawable.otb_profile_container_sel);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(this);
        return imageView;
    }

    /**
     * Walks every view, selecting the one whose id matches and clearing all others; with no match,
     * nothing is selected and selectedIndex stays -1.
     */
    public void selectAvatar(int viewId) {
        Object iterator;
        this.selectedIndex = -1;
        try {
            for (iterator = this.avatarViews.iterator(); ((Iterator) iterator).hasNext(); ) {
                ImageView avatarView = (ImageView) ((Iterator) iterator).next();
                if (avatarView.getId() == viewId) {
                    avatarView.setSelected(true);
                    this.selectedIndex = this.avatarViews.indexOf(avatarView);
                    continue;
                } else {
                    avatarView.setSelected(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onClick(View view) {
        int id;

        id = view.getId();

        // Every selected view's bitmap is read from its BitmapDrawable and saved before finishing;
        // selectAvatar keeps only the view with the matching id selected.
        if (id == R.id.confirm_select_btn) {
            Iterator iterator = avatarViews.iterator();
            while (iterator.hasNext()) {
                ImageView avatarView = (ImageView) iterator.next();
                if (avatarView.isSelected()) {
                    saveAvatar(((BitmapDrawable) avatarView.getDrawable()).getBitmap());
                    finish();
                }
            }
        } else if (id == R.id.cancel_select_btn) {
            finish();
        }
        // Clicks on strip images fall through the button checks and select that image.
        if (this.avatarViews.contains(view)) {
            selectAvatar(view.getId());
        }
    }

    /**
     * Tints the bitmap with the avatar_bg color and then uploads it on a named background thread,
     * so the UI thread does not wait; onClick calls finish right after this returns.
     */
    public void saveAvatar(Bitmap bitmap) {
        Bitmap tintedBitmap = null;
        Resources resources = getResources();
        tintedBitmap = TimeFormatter.tintBitmapWithColor(bitmap, resources.getColor(R.color.avatar_bg));
        Log.log(new Object[]{"ProfileAvatarDefaultActivity: saveAvatar:"});
        AvatarUploadTask uploadTask = new AvatarUploadTask(this, tintedBitmap);
        new Thread(uploadTask, "ProfileAvatarDefaultActivity.setProfilePic()").start();
    }
}
