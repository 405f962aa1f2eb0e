/*
 * Hosts a ContactCardFragment in a panel and forwards service and contact events to it: buddy
 * updates, data changes, service caps, settings changes, completion and discovered user details
 * all go to that fragment. Closing fades and slides out the views of the current fragment, and
 * releaseResources removes whichever fragment is current before finishing. The screen may start
 * before the service is ready, and reload just finishes it.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

public class ContactCardActivity extends OblafenFragmentActivity
implements ContactCardFragmentListener, ActionCallback {
	
	private ContactCardFragment contactCard;
	
    /**
     * Builds an explicit intent carrying the contact uid under EXTRA_CONTACT_UID.
     */
    public static Intent createIntent(Context context, String uUid) {
    	Intent intent = new Intent(context, ContactCardActivity.class);
    	intent.putExtra("EXTRA_CONTACT_UID", uUid);
    	return intent;
    }
	
	public static void start(Context context, String uUid) {
		context.startActivity(createIntent(context, uUid));
	}
	
	@Override
	public void onBackPressed() {
		// Back with a fragment showing plays the dismiss animation instead of the default back
		// handling.
		if (getCurrentFragment() != null) {
			dismissCard();
		} else {
			super.onBackPressed();
		}
	}
	
	public boolean canStartBeforeServiceReady() {
	    return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.panel);
	    OblafenController.notifyUserAction();
	    // The saved state goes to the fragment factory, and the card is placed in the panel
	    // container.
	    contactCard = ContactCardFragment.newInstance(savedInstanceState);
	    showFragment(contactCard, R.id.panel);
	}
	
    private void showFragment(Fragment fragment, int id) {
        Log.log("ContactCardActivity", ": launchFragment: START");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so a recreated activity does not
        // stack cards.
        transaction.replace(id, fragment);
        transaction.commit();
    }
    
    private View getLeftPanelView() {
    	// Both panel getters return null unless the current fragment is a
    	// FileTransferLiftFragment.
    	if (getCurrentFragment() instanceof FileTransferLiftFragment) {
    		return ((FileTransferLiftFragment) getCurrentFragment()).getOverlayView();
    	}
    	return null;
    }
    
    private View getRightPanelView() {
    	if (getCurrentFragment() instanceof FileTransferLiftFragment) {
    		return ((FileTransferLiftFragment) getCurrentFragment()).getContainerView();
    	}
    	return null;
    }
    
    final Fragment getCurrentFragment() {
    	// Looks the fragment up by the id of the window's content view.
    	return getSupportFragmentManager().findFragmentById(getWindow().getDecorView().findViewById(android.R.id.content).getId());
    }
    
    void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }
    
    public void dismissCard() {
        // The overlay view fades from full to zero opacity over 200 ms while the container view
        // slides down over 200 ms; ContactCardAnimListener receives the slide animation's events.
        View leftV = getLeftPanelView();
        View rightV = getRightPanelView();
        Animation outToLeftAnimation = new AlphaAnimation(1.0f, 0.0f);
        outToLeftAnimation.setInterpolator(new AccelerateInterpolator());
        outToLeftAnimation.setDuration(200);
        Animation outToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_slide_down);
        outToRightAnimation.setDuration(200);
        outToRightAnimation.setAnimationListener(new ContactCardAnimListener(this));
        leftV.startAnimation(outToLeftAnimation);
        rightV.startAnimation(outToRightAnimation);
    }
    
    @Override
    public void onNetworkChanged() {
        contactCard.onServiceReady();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false from all three menu callbacks means no options menu is shown or handled.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
    
    public void reloadContacts() {
        contactCard.onContactListModified();
    }
    
    @Override
    public boolean isLoading() {
    	return resumed;
    }
    
	@Override
	public void onBuddiesUpdated(Buddy[] buddies) {
		contactCard.onBuddiesModified(buddies);
	}

	@Override
	public void onDataChanged() {
		contactCard.onContactListModified();
		
	}

	@Override
	public void onServiceCapsUpdated(boolean full, Uri uri, int type) {
		contactCard.onServiceCapsUpdated(full, uri, type);
	}

    @Override
    public void onComplete() {
        contactCard.onComplete();
    }
    
    public void showDetails(String uUid, boolean full, boolean instant, String keywords) {
    	contactCard.onDiscoverUserNetworkFinished(uUid, full, instant, keywords);
    }

	@Override
	public void onSettingsChanged() {
		// Settings changes are ignored once the activity is finishing.
		if (!isFinishing()) {
			contactCard.onOblafenConfigurationChanged();
		}
	}
	
	@Override
	public void reload() {
		finish();
	}
	
	@Override
	public void release() {
		releaseResources();
	}

	/**
	 * The card has nothing to show: it is removed and the screen closes.
	 */
	private void releaseResources() {
		// With no current fragment only finish runs.
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			removeFragment(fragment);
		}
		finish();
	}
	
	@Override
	public boolean isReady() {
		return finishing;
	}
}
