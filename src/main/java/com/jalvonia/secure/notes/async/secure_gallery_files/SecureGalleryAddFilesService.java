/*
 * Runs a foreground Android service that either encrypts files from content URIs into the secure
 * gallery or restores stored gallery attachments to public storage, with one pool task per file. A
 * static starter packs the batch into an Intent, and onStartCommand unpacks it into fields, shows
 * a progress notification, builds a thread pool, submits each file and then shuts the pool down.
 * Tasks record outcomes in a shared results map through synchronized methods, and the pool's
 * afterExecute hook posts progress events and refreshes notification 10001. When the pool
 * terminates, a sticky EventBus event carries the success/failure summary and the service stops
 * itself for that start id.
 */
package com.jalvonia.secure.notes.async.secure_gallery_files;

import android.app.Notification;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.Attachment;
import unnamed.AttachmentStorage;
import unnamed.CryptoException;
import unnamed.BatchResultEvent;
import unnamed.FailureEvent;
import unnamed.FileEncryptor;
import unnamed.FileThumbnails;
import unnamed.ServiceStoppedEvent;
import unnamed.OriginalNotDeletedEvent;
import unnamed.BatchProgressEvent;
import unnamed.SecretKeyManager;
import unnamed.UriResolver;

public class SecureGalleryAddFilesService extends Service {
    public enum MediaType {
        IMAGE,
        VIDEO,
        FILE
    }

    /**
     * Sets the pool size to twice the processor count for both core and maximum, so 4 cores give 8
     * threads; with an unbounded queue the pool never grows past its core size.
     */
    private int cpuCount = Runtime.getRuntime().availableProcessors();
    ThreadPoolExecutor executor;
    private SecretKeyManager keys;

    private MediaType fileType;
    private String parentFolder;

    /**
     * Selects add or extract wording for notifications, events and the summary; set on each start
     * command and read by every task of the current batch.
     */
    boolean addingFiles = true;

    ArrayList<Uri> uris = new ArrayList<>();

    ArrayList<Attachment> items;

    /**
     * Maps each source URI to its outcome; worker threads write it, so all access goes through
     * synchronized methods.
     */
    private HashMap<Uri, Boolean> results = new HashMap<>();
    private boolean hasFilesWithoutSource = false;

    /**
     * On Android O and later, startForegroundService obliges the service to call startForeground
     * soon after starting; onStartCommand does this before submitting any work.
     */
    public static void startAddFiles(Context context,
                                     MediaType fileType,
                                     ArrayList<Uri> uris,
                                     String parentFolder) {
        Intent intent = new Intent(context, SecureGalleryAddFilesService.class);
        intent.setAction("SecureGalleryAddFilesService.addFilesAction")
                .putExtra("SecureGalleryAddFilesService.fileType", fileType)
                .putParcelableArrayListExtra("SecureGalleryAddFilesService.uris", uris)
                .putExtra("parentFolderFrTheFileToImport", parentFolder);

        // start service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            context.startForegroundService(intent);

        } else {
            context.startService(intent);
        }
    }

    public static void startExtractFiles(Context context,
                                         ArrayList<Attachment> items,
                                         boolean hasFilesWithoutSource) {
        Intent intent = new Intent(context, SecureGalleryAddFilesService.class);
        intent.setAction("SecureGalleryAddFilesService.extractFilesAction")
                .putParcelableArrayListExtra("sgalleryItemsToExtract", items)
                .putExtra("someFilesHaveNoSrcDir", hasFilesWithoutSource);

        // start service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            context.startForegroundService(intent);

        } else {
            context.startService(intent);
        }
    }

    /**
     * Computes the percentage with integer division after multiplying by 100, so 3 of 7 gives 300
     * / 7 = 42. If either count is zero the result is 0, which avoids division by zero.
     * Synchronized because worker threads call it concurrently from afterExecute, and it reuses id
     * 10001 so the foreground notification itself is updated.
     */
    private synchronized Notification buildProgressNotification(int completed, int maxProgress) {
        int percents = completed > 0 && maxProgress > 0
                ? (100 * completed / maxProgress)
                : 0;

        Context context = this;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "silentNotificationChannel")
                .setContentTitle(getString(R.string.secure_gallery))
                .setContentText((addingFiles ? getString(R.string.adding_files) : getString(R.string.extracting_files)) + " " + percents + "%")
                .setSmallIcon(R.drawable.ic_secure_gallery_white_24dp);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        // Keeps the many progress updates to the same notification from alerting the user again.
        builder.setOnlyAlertOnce(true);
        builder.setProgress(maxProgress, completed, false);
        Notification notification = builder.build();

        notificationManager.notify(null, 10001, notification);

        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        keys = new SecretKeyManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // An intent without an action carries no batch, so the service stops at once.
        if (action == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Any action other than the add action is handled as an extract request.
        addingFiles = action.equals("SecureGalleryAddFilesService.addFilesAction");

        Notification notification;

        if (addingFiles) {
            fileType = (MediaType) intent.getSerializableExtra("SecureGalleryAddFilesService.fileType");
            uris = intent.getParcelableArrayListExtra("SecureGalleryAddFilesService.uris");
            parentFolder = intent.getStringExtra("parentFolderFrTheFileToImport");

            // The progress maximum is the number of URIs; an empty list gives a maximum of 0,
            // which renders as 0%.
            notification = buildProgressNotification(0, uris.size());
        } else {

            items = intent.getExtras()
                    .getParcelableArrayList("sgalleryItemsToExtract");
            hasFilesWithoutSource = intent.getBooleanExtra("someFilesHaveNoSrcDir", false);

            notification = buildProgressNotification(0, items.size());
        }

        // Promotes the service to the foreground with the 0% notification, as a service started
        // through startForegroundService must.
        startForeground(10001, notification);

        // Creates a fresh pool for each start command and replaces the field. Both overrides read
        // fields through the service instance, so they see whichever batch the fields currently
        // describe.
        executor = new ThreadPoolExecutor(
                cpuCount * 2, cpuCount * 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {

            @Override
            protected final void terminated() {
                // terminated runs once, after shutdown has been called and every queued task has
                // finished. The summary is posted sticky so that a subscriber registering later
                // still receives it.
                super.terminated();

                EventBus.getDefault().postSticky(new BatchResultEvent(addingFiles,
                        buildResultMessage()));
                // Stops only if no later request has started another batch meanwhile.
                stopSelf(startId);
            }

            @Override
            protected final void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                SecureGalleryAddFilesService s = SecureGalleryAddFilesService.this;
                // The pool counts a task as completed only after afterExecute returns, so this one is added.
                long completed = s.executor.getCompletedTaskCount() + 1;
                int maxProgress = s.addingFiles ? s.uris.size() : s.items.size();
                EventBus.getDefault().post(new BatchProgressEvent(s.addingFiles, completed, maxProgress));
                s.buildProgressNotification((int) completed, maxProgress);
            }
        };

        if (addingFiles) {
            addFiles();
        } else {
            extractFiles();
        }
        return START_NOT_STICKY;
    }

    private synchronized void setResult(Uri uri, Boolean result) {
        results.put(uri, result);
    }

    private void addFiles() {
        if (executor == null) return;
        // This batch's type and folder, kept for its files even if a later request resets the fields.
        final MediaType batchType = fileType;
        final String batchFolder = parentFolder;

        try {
            for (final Uri uri : uris) {
                // Storing an entry before submission makes each URI count in the summary even
                // before its task reports back.
                setResult(uri, true); // by default
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Lowers the worker thread's priority so encryption does not compete with
                        // the UI thread.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        boolean success = addFile(uri, batchType, batchFolder);

                        setResult(uri, success);
                    }
                });
            }
            // Lets queued tasks finish but refuses new ones; this is what lets the pool reach
            // terminated, which posts the summary and calls stopSelf.
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean addFile(Uri uri, MediaType fileType, String parentFolder) {
        int type = 0;
        int thumb = 0;

        // One unique timestamp serves as the attachment id, as the encrypted file's name and as
        // the last-resort creation date.
        long timeStamp = AttachmentStorage.nextUniqueTimestamp();

        if (fileType == MediaType.IMAGE) {
            type = 2; // image
        } else if (fileType == MediaType.VIDEO) {
            type = 1; // video
            thumb = FileThumbnails.cacheVideoFrame(getApplicationContext(), uri, timeStamp, keys);
        } else {
            type = 3; // other file
        }

        // Prefers a real filesystem path and reads the name and size from the file; otherwise it
        // asks the resolver for file info, which can return null.
        String sourcePath = UriResolver.getRealPath(uri);
        UriResolver.FileInfo info;
        if (sourcePath != null) {
            File file = new File(sourcePath);
            info = new UriResolver.FileInfo();
            info.path = sourcePath;
            info.name = file.getName();
            info.size = file.length();
        } else {
            info = UriResolver.getFileInfo(uri);
        }

        if (info != null) {
            // Resolves the creation date through a fallback chain. It tries DATE_TAKEN for images
            // and videos or DATE_ADDED for other files, then a date parsed from the file name,
            // then the last-modified time of an existing source file, and finally the import
            // timestamp.
            Long created = UriResolver.getLongColumn(uri,
                    type == 2
                            || type == 1 ? MediaStore.Images.Media.DATE_TAKEN
                            : MediaStore.MediaColumns.DATE_ADDED);

            if (created == null) {
                created = UriResolver.getDateFromFileName(sourcePath);

                if (created == null) {
                    File file = null;
                    if (sourcePath != null) {
                        file = new File(sourcePath);
                        created = file.exists()
                                ? file.lastModified() : null;
                    }

                    if (created == null) created = timeStamp;
                }
            }

            info.dateTaken = created;
        }

        // Without file info, the attachment gets a null path and name, size 0, and the import
        // timestamp as its date.
        Attachment attachment = info != null
                ? new Attachment(timeStamp, type, info.path, info.name, thumb, info.size, info.dateTaken)
                : new Attachment(timeStamp, type, null, null, thumb, 0L, timeStamp);

        boolean result = false;

        // Places the encrypted output in the sketches directory, or in a subfolder named by
        // parentFolder when one is given.
        File parent = parentFolder == null ? AttachmentStorage.getSketchesDir(): new File(AttachmentStorage.getSketchesDir(), parentFolder);

        File encrypted = new File(parent,
                String.valueOf(timeStamp));
        InputStream src = null;

        try {
            src = getApplicationContext().getContentResolver().openInputStream(uri);
            // A null stream means the URI could not be opened; the file counts as failed with no
            // user message, and the finally block still runs.
            if (src == null) return false;
            attachment.created = src.available();
            result = FileEncryptor.processStream(src, encrypted, false, true, new SecretKeyManager());

        } catch (CryptoException cryptoException) {
            cryptoException.logDetails();
            postMessage(cryptoException.messageToShow + " " + attachment.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            postMessage(getString(R.string.failed_to_add_file)
                    + ". " + e.getMessage() + "\n" + attachment.getTitle());
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only after successful encryption does the method delete the original and save the
        // database record; any failure leaves the source untouched.
        if (!result) return false;

        // delete original on success

        boolean wasDeleted = false;

        // Deletion is attempted only when the path is non-empty and the file exists.
        if (!attachment.getPath().isEmpty()) {
            File src2 = new File(attachment.getPath());
            if (src2.exists()) {
                wasDeleted = src2.delete();
            }
        }
        if (!wasDeleted) {
            String tempFileTitle = attachment.getTitle();

            // A failed or skipped deletion does not fail the import: a sticky notice is posted,
            // the item is still saved, and the method returns true.
            EventBus.getDefault().postSticky(new OriginalNotDeletedEvent(addingFiles, getString(R.string.failed_to_deleted_added_to_sgallery_file, tempFileTitle)));
        } else try {
            // After the file is removed, its MediaStore row is deleted by matching the DATA path,
            // with the table chosen by attachment type; errors here are only logged.
            if (attachment.type == 2) {
                getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?",
                        new String[]{attachment.getPath()}
                );
            } else if (attachment.type == 1) {
                getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + "=?",
                        new String[]{attachment.getPath()}
                );
            } else {
                getContentResolver().delete(
                        MediaStore.Files.getContentUri("external"),
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{attachment.getPath()}
                );
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        // Writes the database record last, once the encrypted copy exists.
        DbHelper.getInstance().addOrUpdateGalleryItem(attachment);

        return true;
    }

    private void extractFiles() {
        if (executor == null) return;

        try {
            // Falls back to an empty prefix when the downloads directory is unavailable, which
            // gives paths such as "/title".
            String defPath = AttachmentStorage.getPublicDownloadsDir() == null ? "" : AttachmentStorage.getPublicDownloadsDir().getAbsolutePath();

            // Gives each item without a source path a destination named by its title in the
            // downloads folder, so every item has a target before any task starts.
            for(Attachment item: items) {
                if (item.getPath().isEmpty()) {
                    item.path = (defPath + "/" + item.getTitle());
                }
            }

            for (final Attachment attachment: items) {
                // Skips null items and items of type 0 without adding a result entry, so they
                // appear in neither the success nor the failure count.
                if (attachment == null || attachment.type == 0) continue;
                setResult(attachment.uri, true); // by default
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        boolean success = extractFile(attachment);

                        setResult(attachment.uri, success);
                    }
                });
            }
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean extractFile(Attachment attachment) {
        // Clears any existing file at the destination and creates an empty one to test the
        // location. If the file still does not exist, output goes to the downloads folder under
        // the item's title instead.
        File tempFile = new File(attachment.getPath());
        tempFile.delete();
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!tempFile.exists())
            tempFile = new File(AttachmentStorage.getPublicDownloadsDir() + "/" + attachment.getTitle());
        // Fails the item with a message if the encrypted copy kept by the gallery is missing.
        File encrypted = attachment.getLocalFile();
        if (!encrypted.exists()) {
            postMessage(getString(R.string.cant_access_encrypted_file));
            return false;
        }

        boolean result = false;

        try {
            // Writes the restored content into tempFile; a CryptoException is reported to the user
            // and leaves result false.
            result = FileEncryptor.processFile(encrypted, tempFile, false, new SecretKeyManager());
        } catch (CryptoException cryptoException) {
            cryptoException.logDetails();
            postMessage(cryptoException.messageToShow + " " + attachment.getTitle());
        }
        if (!result) return false;


        // delete original on success
        if (AttachmentStorage.deleteNoteFiles(attachment))
            DbHelper.getInstance().deleteSGalleryItem(String.valueOf(attachment.id));
        // Stored files and the database row are removed only when deleteNoteFiles succeeds. The
        // MediaStore insert runs either way and registers the restored file at tempFile's path.
        try {
            // add copy to android MediaStore
            ContentValues values = new ContentValues();
            if (attachment.type == 2) {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Uses modified as the date when it is set; a zero value falls back to id, which
                // for imported items is the import timestamp.
                values.put(MediaStore.Images.Media.DATE_TAKEN, attachment.modified == 0L ? attachment.id : attachment.modified);
                values.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else if (attachment.type == 1) {
                values.put(MediaStore.Video.Media.DURATION, attachment.size * 1000L);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATE_TAKEN, attachment.modified == 0L ? attachment.id : attachment.modified);
                values.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.Files.FileColumns.DATE_ADDED, attachment.modified == 0L ? attachment.id : attachment.modified);
                values.put(MediaStore.Files.FileColumns.DATA, tempFile.getAbsolutePath());
                getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return true;
    }

    /**
     * Posts each message sticky and tagged with the current mode, so a screen that subscribes
     * later still shows it.
     */
    private void postMessage(final String message) {
            EventBus.getDefault().postSticky(new FailureEvent(addingFiles, message));
    }

    /**
     * Counts map entries; for example {a: true, b: false, c: true} gives 2 successes and 1
     * failure, which produce the success line, a newline and the failure line. The
     * downloads-folder note is added only when at least one file succeeded and the batch had files
     * without a source. An empty map yields an empty string. Synchronized with setResult so the
     * count does not overlap worker updates.
     */
    final synchronized String buildResultMessage() {
        int successes = 0;
        int failures = 0;
        for (Uri uri : results.keySet())
            if (results.get(uri)) successes++;
            else failures++;

        StringBuilder builder = new StringBuilder();
        if (successes != 0)
            builder.append(getString(addingFiles ? R.string.added_d_files : R.string.extracted_d_files, successes));
        if (failures != 0) {
            if (successes != 0)
                builder.append("\n");
            builder.append(getString(addingFiles ? R.string.failed_to_add_d_files : R.string.failed_to_extract_d_files, failures));
        }
        if (successes > 0 && hasFilesWithoutSource) {
            builder.append("\n\n");
            builder.append(getString(R.string.some_of_the_files_were_extracted_to_s, AttachmentStorage.getPublicDownloadsPath()));
        }

        return builder.toString();
    }

    @Override
    public void onDestroy() {
        // Stops the pool from taking new tasks while queued ones still run, then posts a sticky
        // stop event and removes the foreground notification.
        executor.shutdown();
        EventBus.getDefault().postSticky(new ServiceStoppedEvent(addingFiles));
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind and can only start the service with an intent.
        return null;
    }
}
