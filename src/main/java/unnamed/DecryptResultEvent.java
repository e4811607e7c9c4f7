/*
 * Result of a decryption. The constructor fills in the derived temporary locations from whichever
 * source was given.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Outcome of a DecryptFileTask. A gallery item's copy is in file, a note attachment's sharable
 * copy in uri.
 */
public final class DecryptResultEvent
{
	public boolean success;
	public Attachment galleryItem;
	public FileAttachment attachment;
	public View view;
	public DecryptFileTask.AttachmentAction action;
	public String errorMessage;
	public File file;
	public Uri uri;

	public DecryptResultEvent(boolean success, Attachment galleryItem, FileAttachment attachment, View view,
							  DecryptFileTask.AttachmentAction action, String errorMessage)
	{
		this.success = success;
		this.galleryItem = galleryItem;
		this.attachment = attachment;
		this.view = view;
		this.action = action;
		this.errorMessage = errorMessage;
		// The gallery copy's location is set even when decryption failed.
		if (galleryItem != null) file = AttachmentStorage.getNoteTempFile(galleryItem);
		// The sharable uri is made only for a successful attachment decryption; otherwise it stays
		// null.
		if (attachment != null && success) uri = AttachmentStorage.getSharableTempUri(attachment.getUri());
	}
}
