/*
 * Collects the data nodes (uri, mime, phone number) for one contact and raw contact, rejecting any
 * node that matches one already held. Two rule methods then inspect the list as it stands and may
 * append a derived node copied from the first node's uri and phone number. A disable-file-transfer
 * node is added when a chat node exists with neither a file transfer nor a disable node, and a
 * contact card node is added when a chat node exists without a contact card. Nodes should
 * therefore be added before the rules run; a second call after a derived node was added returns
 * false.
 */
package com.meldevo.sync;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;

public class ContactDataEntry {


    public String remoteUri;
    public long contactId;
    public String lookupKey;
    public long rawContactId;
    /**
     * Raw list of BeamPayload objects; every loop casts it to that type.
     */
    private final List uriMimes = new ArrayList();


    /**
     * Linear scan with matches(). Returns false without adding on the first match; otherwise
     * appends the node and returns true.
     */
    public boolean addDataNode(BeamPayload uriMime) {
        Log.logDebug("BeamDataEntry trying to add BeamUriMime: ", uriMime.toString());
        Log.logDebug("BeamDataEntry trying to add BeamUriMime: rawContactId" , rawContactId , " contactId: " , contactId);
        for (BeamPayload um: (List<BeamPayload>) this.uriMimes) {
            if (um.matches(uriMime)) {
                Log.logDebug("BeamDataEntry trying to add BeamUriMime: already has it! abort");
                return false;
            }
        }

        Log.logDebug("BeamDataEntry trying to add BeamUriMime: added!");
        this.uriMimes.add(uriMime);
        return true;
    }

    public boolean applyFileTransferRules() {
        if (isQualifiedDisabledFt()) {
            // Index 0 exists here, because qualifying needs at least one chat node.
            BeamPayload payload = (BeamPayload)uriMimes.get(0);
            // A null uri on the first node adds nothing, yet the method still returns true.
            if (payload.uri != null) {
                BeamPayload disableFtItem = new BeamPayload(payload.uri,
                        "vnd.android.cursor.item/vnd.com.summit.disablefiletransfer",
                        payload.phoneNumber);
                uriMimes.add(disableFtItem);
            }
            return true;
        }
        return false;
    }

    /**
     * Same rules as applyFileTransferRules, using the contact card mime.
     */
    public boolean finishDataNodes() {
        // Returns true whenever qualified, even when nothing is appended because the first node's
        // uri is null.
        if (isQualifiedContactCard()) {
            BeamPayload payload = (BeamPayload)uriMimes.get(0);
            if (payload.uri != null) {
                BeamPayload disableFtItem = new BeamPayload(payload.uri,
                        "vnd.android.cursor.item/vnd.com.summit.contactcard",
                        payload.phoneNumber);
                uriMimes.add(disableFtItem);
            }
            return true;
        }
        return false;
    }

    //qualifies only when there is a chat mime and no contact card mime yet
    private boolean isQualifiedContactCard() {
        boolean hasFt = false;
        boolean hasContactCard = false;
        Uri fromUri = null;
        for (BeamPayload um: (List<BeamPayload>) this.uriMimes) {
            // fromUri ends as the last node's uri and is only logged.
            fromUri = um.uri;
            if ("vnd.android.cursor.item/vnd.com.summit.profile.chat".equals(um.mime)) {
                hasFt = true;
            } else if ("vnd.android.cursor.item/vnd.com.summit.contactcard".equals(um.mime)) {
                hasContactCard = true;
            }
        }
        // For example, [chat] gives true, [chat, contact card] gives false, and a list without
        // chat gives false.
        boolean isQualifed =  (!hasContactCard && hasFt);
        Log.logDebug("BeamDataEntry isQulifiedContactCard: isQulifeid: ", isQualifed,
                " fro uri : ", fromUri, " contactId: ", contactId, " rawcontactId: ", rawContactId);
        return isQualifed;
    }

    //qualifies only when there is a chat mime but neither a file transfer
    //nor a disabled file transfer mime
    private boolean isQualifiedDisabledFt() {
        boolean hasFt = false;
        boolean hasDisabledFt = false;
        boolean hasContactCard = false;
        Uri fromUri = null;
        for (BeamPayload um: (List<BeamPayload>) this.uriMimes) {
            fromUri = um.uri;
            if ("vnd.android.cursor.item/vnd.com.summit.profile.chat".equals(um.mime)) {
                // Here hasContactCard is set by the chat mime, so this rule requires a chat node
                // to be present.
                hasContactCard = true;
            } else if ("vnd.android.cursor.item/vnd.com.summit.filetransfer".equals(um.mime)) {
                hasFt = true;
            } else if ("vnd.android.cursor.item/vnd.com.summit.disablefiletransfer".equals(um.mime)) {
                hasDisabledFt = true;
            }
        }
        // For example, [chat] gives true, while [chat, file transfer] or [chat, disable] gives
        // false.
        boolean isQualifed = (hasContactCard && !hasFt && !hasDisabledFt);
        Log.logDebug("BeamDataEntry isQulifiedDisabledFt: isQulifeid: ", isQualifed,
                " fro uri : ", fromUri);
        return isQualifed;
    }


    /**
     * Returns the live list, so changes made by the caller change this entry.
     */
    public List getDataNodes() {
        return this.uriMimes;
    }


}
