/*
 * libcryptoJNI: the native side of tw.rallanex.NativeHandler.
 *
 * nativeCrypto XORs the buffer with a keystream made from the key string and the byte position,
 * restarting at position 0 on every call. The same call therefore encrypts and decrypts, and the
 * output has the input's length.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define GOLDEN_GAMMA 0x9E3779B97F4A7C15ULL

/* FNV-1a over the key bytes, then one splitmix64 step per 8-byte block of the buffer. */
static uint64_t key_seed(const char *key, size_t len) {
    uint64_t h = 0xCBF29CE484222325ULL;
    for (size_t i = 0; i < len; i++) {
        h ^= (unsigned char) key[i];
        h *= 0x100000001B3ULL;
    }
    return h;
}

static uint64_t block_stream(uint64_t seed, uint64_t block) {
    uint64_t z = seed + (block + 1) * GOLDEN_GAMMA;
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    return z ^ (z >> 31);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_rallanex_NativeHandler_nativeCrypto(JNIEnv *env, jobject thiz, jbyteArray content, jstring keyPath) {
    (void) thiz;
    if (content == NULL || keyPath == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe != NULL)
            (*env)->ThrowNew(env, npe, content == NULL ? "content" : "keyPath");
        return NULL;
    }

    const char *key = (*env)->GetStringUTFChars(env, keyPath, NULL);
    if (key == NULL)
        return NULL;
    uint64_t seed = key_seed(key, strlen(key));
    (*env)->ReleaseStringUTFChars(env, keyPath, key);

    jsize len = (*env)->GetArrayLength(env, content);
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out == NULL || len == 0)
        return out;

    jbyte *buf = malloc((size_t) len);
    if (buf == NULL) {
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom != NULL)
            (*env)->ThrowNew(env, oom, "nativeCrypto");
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, content, 0, len, buf);

    uint64_t ks = 0;
    for (jsize i = 0; i < len; i++) {
        if ((i & 7) == 0)
            ks = block_stream(seed, (uint64_t) i >> 3);
        buf[i] ^= (jbyte) (ks >> ((i & 7) * 8));
    }

    (*env)->SetByteArrayRegion(env, out, 0, len, buf);
    free(buf);
    return out;
}
