package com.oblafen.service.flootingwindow;

/**
 * "OK" of the missing storage dialog: closes the dialog and its activity.
 */
class SdCardDialogOkListener extends KeepFileClickListener
{
    SdCardDialogOkListener(DialerNativeOverlayController$ShowSDCardMissingActiviy activity)
    {
        super(activity);
    }
}
