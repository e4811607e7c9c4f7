/*
 * Reads a file in the background and hands its decrypted bytes to a callback on the main thread.
 * Bytes are produced only when FileEncryptor.isEncryptedFile accepts the file; otherwise
 * onLoadFinished receives null. The callback is held weakly, so both notifications are skipped
 * once it has been garbage collected.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

public final class FileBytesTask extends AsyncTask<Void, Integer, byte[]> {

	private File file;
	private WeakReference<BytesCallback> callbackRef;

	public interface BytesCallback {
		void onLoadStarted();
		void onLoadFinished(byte[] bytes);
	}

	public FileBytesTask(BytesCallback callback, File file){
		this.callbackRef = new WeakReference<>(callback);
		this.file = file;
	}

	@Override
	protected final byte[] doInBackground(Void[] voids) {
		byte[] bytes = null;
		if(FileEncryptor.isEncryptedFile(file)) {
			bytes = FileEncryptor.readDecryptedBytes(new SecretKeyManager(), file);
		}

		return bytes;
	}

	@Override
	protected final void onPreExecute() {
		if(isCallbackAlive()) {
			callbackRef.get().onLoadStarted();
		}
	}

	@Override
	protected final void onPostExecute(byte[] byteArray) {
		if(isCallbackAlive()) {
			callbackRef.get().onLoadFinished(byteArray);
		}
	}

	private boolean isCallbackAlive(){
		return callbackRef != null && callbackRef.get() != null;
	}
}
