/*
 * On each touch of the side index, stores the event's y coordinate in the owner fragment's touchY
 * before calling scrollToSection. Returning true consumes the event, so the whole gesture keeps
 * arriving here.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;

import com.meldevo.utils.Log;

class SideIndexTouchListener
    implements android.view.View.OnTouchListener
{
    final ContactsFragment owner;

SideIndexTouchListener(ContactsFragment contactsfragment)
{
    owner = contactsfragment;
}

@Override
public boolean onTouch(View view, MotionEvent motionevent)
{
    owner.touchY = motionevent.getY();
    Log.log("ContactsScreen: updateList: sideIndex.setOnTouchListener : sideIndexY = ", Float.valueOf(owner.touchY));
    owner.scrollToSection();
    return true;
}
}
