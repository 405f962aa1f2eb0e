/*
 * Connects the file send procedure to FileTransferActivity. On cancel it finishes the activity.
 * When the file is ready, it opens the confirmation screen with the activity's recipients, the
 * chosen file path and the action.
 */
package com.meldevo.beam;

import com.meldevo.emoji.SendFileCallback;
import com.meldevo.emoji.SendFileProcedure;

class FileTransferListener implements SendFileCallback {
    final FileTransferActivity activity;
    FileTransferListener(FileTransferActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCancelled() {
        activity.finish();
    }

    @Override
    public void onReadyToSend(final SendFileProcedure p) {
        // When the activity has no group chat session id, the recipient is treated as a single
        // contact.
        final boolean recipientIsContact = (activity.groupChatSessionId == null);
        FileTransferConfirmationActivity.start(activity, activity.remoteUris,
                p.filePath, 4, activity.action, recipientIsContact);
    }
}
