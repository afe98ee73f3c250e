/*
 * Stand-in for the native TWAIN library "jalnebex" (JNI, loaded by jalnebex.JalneBex): it asks a
 * scanner through TWAIN for a picture and leaves it as a JPEG temp file. There is no scanner here:
 * this library offers one source, "Stand-in scanner", and "scans" the image file named by the
 * environment variable JALNEBEX_IMAGE (a JPEG file) by copying it to a new temp file
 * <TMPDIR or /tmp>/jalnebexXXXXXX.tmp, whose path getImageFrom returns; the caller renames or
 * deletes that file. The JPEG quality is only kept, the picture is not encoded again.
 * Error codes: 0 done, 2 when JALNEBEX_IMAGE is not set or cannot be read (getImageFrom gives null).
 * Build: stubs/jalnebex/build.sh [output directory, default target/native]; start Java with
 * -Djava.library.path=<output directory>.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

#define SOURCE "Stand-in scanner"

static int myQuality = 75;
static int myErrorCode = 0;

JNIEXPORT jstring JNICALL Java_jalnebex_JalneBex_getDefaultSource(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, SOURCE);
}

JNIEXPORT jobject JNICALL Java_jalnebex_JalneBex_getTwainSources(JNIEnv *env, jclass cls)
{
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"),
                              (*env)->NewStringUTF(env, SOURCE));
    return list;
}

JNIEXPORT jstring JNICALL Java_jalnebex_JalneBex_getImageFrom(JNIEnv *env, jclass cls, jstring applicationName, jstring twainSource)
{
    const char *image = getenv("JALNEBEX_IMAGE");
    const char *tmp = getenv("TMPDIR");
    char path[4096], buffer[8192];
    size_t count;
    FILE *in, *out;
    int fd;

    myErrorCode = 2;
    if (image == NULL || (in = fopen(image, "rb")) == NULL)
        return NULL;
    snprintf(path, sizeof path, "%s/jalnebexXXXXXX.tmp", tmp != NULL ? tmp : "/tmp");
    if ((fd = mkstemps(path, 4)) < 0 || (out = fdopen(fd, "wb")) == NULL) {
        fclose(in);
        return NULL;
    }
    while ((count = fread(buffer, 1, sizeof buffer, in)) > 0)
        fwrite(buffer, 1, count, out);
    fclose(in);
    fclose(out);
    myErrorCode = 0;
    printf("jalnebex: scanned %s -> %s (quality %d)\n", image, path, myQuality);
    fflush(stdout);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT void JNICALL Java_jalnebex_JalneBex_setImageQuality(JNIEnv *env, jclass cls, jint quality)
{
    myQuality = quality;
}

JNIEXPORT jint JNICALL Java_jalnebex_JalneBex_getImageQuality(JNIEnv *env, jclass cls)
{
    return myQuality;
}

JNIEXPORT jint JNICALL Java_jalnebex_JalneBex_getErrorCode(JNIEnv *env, jclass cls)
{
    return myErrorCode;
}
