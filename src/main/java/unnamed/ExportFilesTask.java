/*
 * Exports a fixed list of attachments in the background, writing each file under the export
 * directory. Progress goes out on the UI thread for each index. The final flag reports whether
 * every file succeeded.
 */
package unnamed;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * Decrypts attachments into exportDir under their display names, posting ExportProgressEvent
 * before each file and an ExportResultEvent (true if every file was exported) at the end.
 */
public final class ExportFilesTask extends AsyncTask<Void, Integer, Boolean> {

    private List<FileAttachment> attachments;
    private File exportDir;

    public ExportFilesTask(List<FileAttachment> attachments, File exportDir) {
        this.attachments = attachments;
        this.exportDir = exportDir;
    }

    @Override
    protected final Boolean doInBackground(Void[] params) {
        // One key manager serves every file of the run.
        SecretKeyManager keys = new SecretKeyManager();
        boolean success = true;
        for (int i = 0; i < attachments.size(); i++) {
            // Index i means i files are done; completion of the last file is signalled only by the
            // result event.
            publishProgress(i);
            FileAttachment attachment = attachments.get(i);
            try {
                File target = new File(exportDir, MediaUtils.getDisplayName(attachment));
                // The &= keeps a single failure in place while the loop carries on with the
                // remaining files; an empty list yields true.
                success &= FileEncryptor.processFile(AttachmentStorage.getAttachmentFile(attachment.getUri()), target, false, keys);
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown error marks the run failed but does not stop later files.
                success = false;
            }
        }
        return success;
    }

    @Override
    protected final void onProgressUpdate(Integer[] values) {
        // Runs on the UI thread with the index published above, so the name shown is that of the
        // file about to be written.
        EventBus.getDefault().post(new ExportProgressEvent(MediaUtils.getDisplayName(attachments.get(values[0])), values[0], attachments.size()));
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        EventBus.getDefault().post(new ExportResultEvent(result));
    }
}
