/*
 * libYaimmAESCPP: the native side of tw.rallanex.bindecyptzip.BinDecrypt.
 *
 * decryptkeys loads the key file (32 raw bytes: AES-128 key, then the 16-byte IV) into statics.
 * decryptnative returns the AES-128-CTR decryption of the whole buffer with that key and IV; the
 * counter restarts from the IV on every call. Uses OpenSSL's libcrypto.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <openssl/evp.h>

static unsigned char g_key[16];
static unsigned char g_iv[16];
static int g_loaded = 0;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
        (*env)->ThrowNew(env, c, msg);
}

JNIEXPORT void JNICALL
Java_tw_rallanex_bindecyptzip_BinDecrypt_decryptkeys(JNIEnv *env, jobject thiz, jstring filename) {
    (void) thiz;
    if (filename == NULL) {
        throw_new(env, "java/lang/NullPointerException", "filename");
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    if (path == NULL)
        return;

    unsigned char buf[32];
    FILE *f = fopen(path, "rb");
    size_t n = 0;
    if (f != NULL) {
        n = fread(buf, 1, sizeof(buf), f);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, filename, path);

    if (n != sizeof(buf)) {
        throw_new(env, "java/io/IOException", f == NULL ? "cannot open key file" : "key file shorter than 32 bytes");
        return;
    }
    for (int i = 0; i < 16; i++) {
        g_key[i] = buf[i];
        g_iv[i] = buf[16 + i];
    }
    g_loaded = 1;
}

JNIEXPORT jbyteArray JNICALL
Java_tw_rallanex_bindecyptzip_BinDecrypt_decryptnative(JNIEnv *env, jobject thiz, jbyteArray ciphertext) {
    (void) thiz;
    if (ciphertext == NULL) {
        throw_new(env, "java/lang/NullPointerException", "ciphertext");
        return NULL;
    }
    if (!g_loaded) {
        throw_new(env, "java/lang/IllegalStateException", "decryptkeys was not called");
        return NULL;
    }

    jsize len = (*env)->GetArrayLength(env, ciphertext);
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out == NULL || len == 0)
        return out;

    unsigned char *buf = malloc((size_t) len);
    if (buf == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "decryptnative");
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, ciphertext, 0, len, (jbyte *) buf);

    int outl = 0, finl = 0, ok = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    if (ctx != NULL
            && EVP_DecryptInit_ex(ctx, EVP_aes_128_ctr(), NULL, g_key, g_iv) == 1
            && EVP_DecryptUpdate(ctx, buf, &outl, buf, (int) len) == 1
            && EVP_DecryptFinal_ex(ctx, buf + outl, &finl) == 1
            && outl + finl == (int) len)
        ok = 1;
    EVP_CIPHER_CTX_free(ctx);

    if (ok)
        (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) buf);
    else
        throw_new(env, "java/lang/RuntimeException", "AES-128-CTR decryption failed");
    free(buf);
    return ok ? out : NULL;
}
