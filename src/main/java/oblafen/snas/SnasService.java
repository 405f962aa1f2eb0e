package oblafen.snas;

import java.io.IOException;
import java.util.List;

import oblafen.OblafenException;
import oblafen.OblafenSession;
import oblafen.voicemail.Videocast;

/**
 * The {@link SnasService} object offers Android Applications access to Social Network functionality
 */
public interface SnasService extends OblafenSession {

	/**
	 * Social Platforms supported by the SnasService
	 */
	public static final String[] SOCIAL_PLATFORMS = { "Facebook", "Google Talk", "Twitter", "Flickr", "YouTube" };

	/**
	 * Returns whether the Social Network login has been successful.
	 *
	 * @param snsId The Social Network id.
	 *
	 * @return The connection status.
	 */
	int fetchConnectionStatus(int snsId);

	/**
	 * Returns whether the Social Network login is in a specific state.
	 *
	 * @param snsId The Social Network id.
	 *
	 * @return The connection status.
	 */
	int getConnectionStatus(int snsId);

	/**
	 * Returns the provisioning url for XmppSnas services.
	 * @param snsId The Social Network id.
	 * @return The url
	 */
	String getXmppProvisioningUrl(int snsId);

	/**
	 * Returns the provisioning url for the specified social network.
	 * @param snsId The Social Network id.
	 * @return The url
	 */
	String getProvisioningUrl(int snsId);

	/**
	 * Returns the status of the social chat service.
	 * @param snsId The Social Network id.
	 * @return The chat status
	 */
	int getXmppStatus(int snsId);

	/**
	 * Log into a social chat service
	 * @param snsId The Social Network id.
	 * @return The login result
	 */
	int loginXmpp(int snsId);

	/**
	 * Unprovision the specified social network
	 * @param snsId The Social Network id.
	 */
	void unprovisionSns(int snsId) throws IOException;

	/**
	 * Publish a status msg to the user feed
	 * @param sns The Social Network id.
	 * @param to The recipient
	 * @param message The message to publish.
	 * @return The posted message.
	 */
	SnasMessage postToFeed(int sns, String to, String message);

	/**
	 * Publish a status msg to the feed of the user
	 * @param sns The Social Network id.
	 * @param message The message to publish.
	 * @return The result of the post.
	 */
	int postToMyFeed(int sns, String message);

	/**
	 * Fetch all messages associated with the user.
	 * @return The list of all messages
	 */
	List fetchMessages() throws OblafenException;

	/**
	 * Returns the user message list associated with the user id
	 * @param user User identifier
	 * @return The user message list
	 * @see #fetchUserFeed(String)
	 */
	List getMessagesForUser(String user);

	/**
	 * Returns all messages associated with the user.
	 * @return The message list
	 * @see #fetchMessages()
	 */
	List getMessages();

	/**
	 * Returns the message associated with the given id.
	 * @param msgId The message id.
	 * @return The message
	 * @see #fetchUserFeed(String)
	 */
	SnasMessage getMessageWithId(String msgId);

	/**
	 * Refresh the message list associated with the user.
	 * @param user User identifier
	 * @return The message list
	 */
	List fetchUserFeed(String user) throws OblafenException;

	/**
	 * Post a comment to the specified reply id.
	 * @param replyId The id of the comment to post
	 * @param comment The comment to post to the user
	 * @return SnasMessage The posted message.
	 */
	SnasMessage postComment(String replyId, String comment);

	/**
	 * Fetch all comments associated to this message.
	 * @param msg The message
	 */
	boolean fetchComments(SnasMessage msg);

	/**
	 * Upload a binary image to the feed.
	 * @param sns The Social Network id.
	 * @param msgBytes The buffer holding the image to upload
	 * @param filePath The file path of the image to upload
	 */
	void uploadPhoto(int sns, byte[] msgBytes, String filePath) throws IOException;

	/**
	 * Delete an image from the feed.
	 * @param msgId The id of the photo to delete
	 */
	void deletePhoto(String msgId);

	/**
	 * Post a video to the user feed
	 * @param videocast The videocast to post.
	 * @return The result of the post operation.
	 */
	int publishVideo(Videocast videocast);

	/**
	 * Returns the list of friends for the specified social network.
	 * @param snsId The Social Network id.
	 * @return A list of friends.
	 */
	List getFriends(int snsId) throws OblafenException;

	/**
	 * Import a set of friends to the specified social network
	 * @param friends The friends to import
	 * @param sns The Social Network id.
	 */
	void importFriends(List friends, int sns);

	/**
	 * Sends a videocast to the specified email address.
	 *
	 * @param v The videocast
	 * @param toEmail The recipient address
	 * @param subject The subject
	 * @param emailBody The body of the email
	 */
	void sendVideocastEmail(Videocast v, String toEmail, String subject, String emailBody) throws IOException;

	/**
	 * Get the buffer holding the image that is associated with the user.
	 * @param imageUrl The url of the image
	 * @param largeImage true for the large image
	 * @return The buffer
	 */
	byte[] getPhotoData(String imageUrl, boolean largeImage) throws IOException;

	/**
	 * Returns all the friends reachable by the provisioned IP multimedia
	 * service.
	 */
	List getReachableContacts(int sns) throws OblafenException;

	/**
	 * Get the photo albums for the user with the given Id
	 * @param userId The user id
	 * @param onlyDefaultPhoto
	 * @return A list of albums
	 * @throws OblafenException
	 */
	List getPhotoAlbums(String userId, boolean onlyDefaultPhoto) throws OblafenException;
	
	/**
	 * Fetch the content of all the album photos and store it in the album passed.
	 * 
	 * @param album The photo album to update
	 * @throws OblafenException if action fails
	 */
	void getPhotoAlbumContent(SnasAlbum album) throws OblafenException;

}
