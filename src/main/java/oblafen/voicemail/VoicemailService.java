package oblafen.voicemail;

import android.graphics.Bitmap;

import java.util.List;

import oblafen.OblafenSession;

/**
 * Video mail: the inbox (folder 0) and outbox (folder 1), sending and transcoding mails, video
 * casts and the users whose live casts are blocked. Events go to VoicemailServiceListener.
 */
public interface VoicemailService extends OblafenSession
{
    void addListener(VoicemailServiceListener listener);
    void removeListener(VoicemailServiceListener listener);
    void blockLivecastForUser(String uri, String sipUri, boolean blocked);
    Voicemail create(String buddyUri, int priority);
    Videocast createVideoCast(String buddyUri, boolean enableCb);
    void delete(List mail);
    void delete(Voicemail voicemail);
    List downloadFolder(int folder);
    Bitmap downloadThumb(Voicemail voicemail);
    void downloadVideoFile(Voicemail voicemail, Bubble listener);
    String[] getBlockedLivecastUsers();
    List getFolder(int folder);
    String getLocalVideoFile(Voicemail voicemail);
    int getUnreadMailCount();
    Voicemail getVoicemail(int mid);
    boolean isLivecastBlockedForUser(String sipUri);
    void markAsRead(Voicemail vbs);
    void send(Voicemail voicemail);
    void sendAndTranscode(Voicemail voicemail);
    void sendEmailLink(Voicemail vbs, String sipUri, String body);
    void sendVideocast(List buddies, Videocast videoCast);
    void uploadVideoFile(Voicemail voicemail, Bubble listener);
}
