/*
 * libjniFileMapper: the native side of tw.rallanex.files.FileMapper.
 *
 * nativeNewManagedBuffer maps the whole file behind a descriptor (private, copy-on-write, so
 * writes through the buffer never reach the file) and returns a handle, or 0 when the descriptor
 * is invalid, the file is empty or mapping fails. nativeGetDirectBuffer wraps the mapping in a
 * direct ByteBuffer; nativeDestroyBuffer unmaps it and frees the handle.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <sys/mman.h>
#include <sys/stat.h>

struct managed_buffer {
    void *addr;
    size_t len;
};

JNIEXPORT jlong JNICALL
Java_tw_rallanex_files_FileMapper_nativeNewManagedBuffer(JNIEnv *env, jclass clazz, jint fd) {
    (void) env;
    (void) clazz;
    struct stat st;
    if (fd < 0 || fstat(fd, &st) != 0 || st.st_size <= 0)
        return 0;

    void *addr = mmap(NULL, (size_t) st.st_size, PROT_READ | PROT_WRITE, MAP_PRIVATE, fd, 0);
    if (addr == MAP_FAILED)
        return 0;

    struct managed_buffer *mb = malloc(sizeof(*mb));
    if (mb == NULL) {
        munmap(addr, (size_t) st.st_size);
        return 0;
    }
    mb->addr = addr;
    mb->len = (size_t) st.st_size;
    return (jlong) (intptr_t) mb;
}

JNIEXPORT jobject JNICALL
Java_tw_rallanex_files_FileMapper_nativeGetDirectBuffer(JNIEnv *env, jclass clazz, jlong entity) {
    (void) clazz;
    struct managed_buffer *mb = (struct managed_buffer *) (intptr_t) entity;
    if (mb == NULL)
        return NULL;
    return (*env)->NewDirectByteBuffer(env, mb->addr, (jlong) mb->len);
}

JNIEXPORT void JNICALL
Java_tw_rallanex_files_FileMapper_nativeDestroyBuffer(JNIEnv *env, jclass clazz, jlong entity) {
    (void) env;
    (void) clazz;
    struct managed_buffer *mb = (struct managed_buffer *) (intptr_t) entity;
    if (mb == NULL)
        return;
    munmap(mb->addr, mb->len);
    free(mb);
}
