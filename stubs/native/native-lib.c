/*
 * Stand-in for the app's native library "native-lib" (its real source is not here), loaded by
 * com.jalvonia.secure.notes.lock.AKProvider. The real nD decodes a hidden string; this one decodes
 * nothing and hands the data bytes back as given.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_jalvonia_secure_notes_lock_AKProvider_nD(JNIEnv *env, jobject self, jint packageNameLength,
                                                   jbyteArray packageName, jint dataLength, jbyteArray data) {
    jbyteArray result = (*env)->NewByteArray(env, dataLength);
    if (result == NULL) {
        return NULL;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL) {
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, result, 0, dataLength, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}
