/*
 * Decrypts a stored attachment or note file into a temporary file off the UI thread, reporting
 * start, progress and outcome as EventBus events. Each constructor fixes the source file, the
 * target file and the progress title. decryptFile skips a 48-byte header and XORs the rest with a
 * repeating key in 512 KiB chunks, and onProgressUpdate turns the chunk count into a percentage.
 * Whether the work finishes, fails or is cancelled, a DecryptResultEvent carries the success flag,
 * the source objects, the view, the action and any error message.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class DecryptFileTask extends AsyncTask<Void, Long, Boolean>
{

	private AttachmentAction action;
	private String errorMessage = null;
	private long fileSize;
	private String progressTitle = "";
	private WeakReference<View> viewRef;
	private FileAttachment attachment;
	private Attachment card;
	private File encryptedFile;
	private File outputFile;
	private boolean isCardSource = true;

	public DecryptFileTask(final FileAttachment attachment, final View v, final AttachmentAction action)
	{
		super();
		this.action = action;
		this.attachment = attachment;
		viewRef = new WeakReference<>(v);
		// A zero size leaves out the size line; otherwise the display name and readable size are
		// joined by a newline.
		if (this.attachment.size == 0L)
		{
			progressTitle = MediaUtils.getDisplayName(this.attachment);
		} else
		{
			progressTitle = String.format(
					"%s \n%s", MediaUtils.getDisplayName(this.attachment), FileUtils.byteCountToDisplaySize(this.attachment.size)
			);
		}

		encryptedFile = AttachmentStorage.getAttachmentFile(this.attachment.getUri());
		outputFile = AttachmentStorage.getTempAttachmentFile(this.attachment);
		// isCardSource picks which precondition decryptFile checks; card stays null on this path.
		isCardSource = false;
	}

	public DecryptFileTask(final Attachment card, final AttachmentAction action)
	{
		super();
		this.action = action;
		this.card = card;
		progressTitle = String.format("%s \n%s", card.getTitle(), FileUtils.byteCountToDisplaySize(card.created));
		encryptedFile = card.getLocalFile();
		outputFile = AttachmentStorage.getNoteTempFile(card);
		isCardSource = true;
	}

	@Override
	protected final Boolean doInBackground(final Void[] p1)
	{
		return decryptFile();
	}

	@Override
	protected final void onCancelled(final Boolean p1)
	{
		super.onCancelled(p1);
		// viewRef is null only on the card path; on the attachment path the view may already be
		// collected, which also gives a null view.
		if (viewRef != null)
		{
			EventBus.getDefault().post(
					new DecryptResultEvent(false, card, attachment, viewRef.get(), action, errorMessage)
			);
		} else
		{
			EventBus.getDefault().post(new DecryptResultEvent(false, card, attachment, null, action, errorMessage));
		}
	}

	@Override
	protected final void onPostExecute(final Boolean p1)
	{
		if (viewRef != null)
		{
			EventBus.getDefault().post(
					new DecryptResultEvent(p1, card, attachment, viewRef.get(), action, errorMessage)
			);
		} else
		{
			EventBus.getDefault().post(new DecryptResultEvent(p1, card, attachment, null, action, errorMessage));
		}
	}

	@Override
	protected final void onPreExecute()
	{
		EventBus.getDefault().post(new ProgressStartEvent(progressTitle, 0));
	}

	@Override
	protected final void onProgressUpdate(final Long[] p1)
	{
		if (!isCancelled())
		{
			// p1[0] counts 512 KiB chunks written; e.g. after 4 chunks of a 4194352-byte file,
			// 2097152 bytes done gives (int) 49.99 = 49 percent.
			long bytesDone = p1[0] * 524288L;
			// Guards the division, since fileSize stays 0 until decryptFile has measured the
			// input.
			if (fileSize != 0)
			{
				EventBus.getDefault().post(
						new ProgressUpdateEvent(progressTitle, (int) (bytesDone * 100.0F / fileSize))
				);
			}
		}
	}

	private Boolean decryptFile()
	{
		// The card path needs a card and the attachment path needs a cached URI; either failure
		// returns false with no error message.
		if (isCardSource && card == null) return false;
		if (!isCardSource && !MediaUtils.isCachedFile(attachment.getUri())) return false;

		SecretKeyManager key = new SecretKeyManager();
		// A missing or empty source, or missing key bytes, is reported with the generic error
		// before any stream is opened.
		if (!encryptedFile.exists() || FileUtils.sizeOf(encryptedFile) == 0 ||
			key.getRandomKeyBytes() == null)
		{
			setErrorFromResource(R.string.error_decrypting_file);
			return false;
		}

		FileInputStream input = null;
		FileOutputStream output = null;
		try
		{
			if (outputFile.exists()) outputFile.delete();
			outputFile.createNewFile();
			input = new FileInputStream(encryptedFile);
			output = new FileOutputStream(outputFile);

			if (!AttachmentStorage.hasEnoughSpace(outputFile, input))
			{
				setErrorFromResource(R.string.not_enough_free_space);
				return false;
			}
			// fileSize is taken before the header is read, so it includes those 48 bytes.
			fileSize = input.available();
			final int count = 1024 * 512;
			final int macLength = 48;
			byte[] mac = new byte[macLength];
			// These 48 bytes are never written to the output; only the bytes after them are
			// decrypted.
			input.read(mac);

			byte[] buffer = new byte[count];
			int actualBytesRead;
			long filePointer = 0;
			int pos = 0;
			while ((actualBytesRead = input.read(buffer)) != -1)
			{
				for (int i = 0; i < actualBytesRead; i++)
				{
					// pos lives outside the chunk loop and wraps at the key length, so the key
					// repeats across chunk boundaries; e.g. with a 32-byte key, body byte 33 uses
					// key byte 0.
					if (key.getRandomKeyBytes().length == pos) pos = 0;
					buffer[i] = (byte) ((buffer[i] & 0xFF) ^ key.getRandomKeyBytes()[pos]);
					pos++;
				}
				output.write(buffer, 0, actualBytesRead);
				filePointer++;
				// Progress and cancellation are checked every fourth chunk, i.e. every 2 MiB; a
				// cancel deletes the partial output and returns false.
				if (filePointer % 4 == 0)
				{
					publishProgress(filePointer);
					if (isCancelled())
					{
						setErrorFromResource(R.string.decryption_canceled);
						if (outputFile.exists()) outputFile.delete();
						return false;
					}
				}

			}
			input.close();
			output.close();

			if (!outputFile.exists())
			{
				setErrorFromResource(R.string.error_decrypting_file);
				if (outputFile.exists()) outputFile.delete();
				return false;
			}
		} catch (final Exception e)
		{
			setErrorFromResource(R.string.error_decrypting_file);
			e.printStackTrace();
			// Any exception removes the partial output if it is a regular file, then reports the
			// generic error.
			if (outputFile != null && outputFile.exists() && outputFile.isFile())
			{
				outputFile.delete();
			}
			return false;
		} finally
		{
			// The streams are closed again on every return path; close failures are only logged.
			try
			{
				if (input != null) input.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				if (output != null) output.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Passed through unchanged into DecryptResultEvent so the receiver can tell which action
	 * requested the decryption.
	 */
	public enum AttachmentAction
	{
		SHARE, CLICK_TO_OPEN, EDIT_SKETCH;
	}

	/**
	 * Looks up a localized message through the application context; the last call wins and is sent
	 * in the result event.
	 */
	private void setErrorFromResource(final int id)
	{
		errorMessage = AppCustom.getAppContext().getString(id);
	}

}
