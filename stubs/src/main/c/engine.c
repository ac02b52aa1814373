/*
 * Stand-in for the game engine's side of the SDK's native methods (the engine is not rebuilt here).
 * Every native method that the SDK declares is implemented: it hands the call with its arguments, as one line, to
 * com.epicgames.ue4.EngineCalls.add, which prints it and keeps it in a plain Java list that the example and the tests read.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE 4096

static void add_text(char *line, const char *text) {
    strncat(line, text, LINE - strlen(line) - 1);
}

static void add_int(char *line, jint value) {
    char buffer[32];
    snprintf(buffer, sizeof buffer, "%d", (int) value);
    add_text(line, buffer);
}

static void add_float(char *line, jfloat value) {
    char buffer[32];
    snprintf(buffer, sizeof buffer, "%.2f", (double) value);
    add_text(line, buffer);
}

/* a string argument as it is, any other object as its toString() */
static void add_object(JNIEnv *env, char *line, jobject value) {
    if (value == NULL) {
        add_text(line, "null");
        return;
    }
    jstring text = value;
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    if (!(*env)->IsInstanceOf(env, value, string_class)) {
        jclass object_class = (*env)->FindClass(env, "java/lang/Object");
        jmethodID to_string = (*env)->GetMethodID(env, object_class, "toString", "()Ljava/lang/String;");
        text = (*env)->CallObjectMethod(env, value, to_string);
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    add_text(line, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static void record(JNIEnv *env, char *line) {
    add_text(line, ")");
    jclass calls = (*env)->FindClass(env, "com/epicgames/ue4/EngineCalls");
    if (calls == NULL) {
        return;
    }
    jmethodID add = (*env)->GetStaticMethodID(env, calls, "add", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, calls, add, (*env)->NewStringUTF(env, line));
}

#define SEP add_text(line, ", ")
#define BEGIN(name) char line[LINE] = name "("

/* com.fennolor.ZLUtility.ZLUtility */

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onNetworkAvailable(JNIEnv *env, jclass c, jint network) {
    BEGIN("ZLUtility.onNetworkAvailable"); add_int(line, network); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onNetworkLosing(JNIEnv *env, jclass c) {
    BEGIN("ZLUtility.onNetworkLosing"); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onNetworkLost(JNIEnv *env, jclass c) {
    BEGIN("ZLUtility.onNetworkLost"); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onNetworkUnavailable(JNIEnv *env, jclass c) {
    BEGIN("ZLUtility.onNetworkUnavailable"); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onNetworkCapabilitiesChanged(JNIEnv *env, jclass c, jint network) {
    BEGIN("ZLUtility.onNetworkCapabilitiesChanged"); add_int(line, network); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onGetImage(JNIEnv *env, jclass c, jint result, jstring path) {
    BEGIN("ZLUtility.onGetImage"); add_int(line, result); SEP; add_object(env, line, path); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onGetPictureData(JNIEnv *env, jclass c, jint result, jstring path, jobject bitmap) {
    BEGIN("ZLUtility.onGetPictureData"); add_int(line, result); SEP; add_object(env, line, path); SEP;
    add_object(env, line, bitmap); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onDestroy(JNIEnv *env, jclass c) {
    BEGIN("ZLUtility.onDestroy"); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onSaveImageToAlbum(JNIEnv *env, jclass c, jint result, jstring path, jstring name) {
    BEGIN("ZLUtility.onSaveImageToAlbum"); add_int(line, result); SEP; add_object(env, line, path); SEP;
    add_object(env, line, name); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onMsg(JNIEnv *env, jclass c, jstring msg) {
    BEGIN("ZLUtility.onMsg"); add_object(env, line, msg); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onMessageBoxClick(JNIEnv *env, jclass c, jint button, jint request) {
    BEGIN("ZLUtility.onMessageBoxClick"); add_int(line, button); SEP; add_int(line, request); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onGetHostByNameAsync(JNIEnv *env, jclass c, jint ret, jstring ip, jstring msg) {
    BEGIN("ZLUtility.onGetHostByNameAsync"); add_int(line, ret); SEP; add_object(env, line, ip); SEP;
    add_object(env, line, msg); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onPermissionResult(JNIEnv *env, jclass c, jint request, jstring permission, jint result) {
    BEGIN("ZLUtility.onPermissionResult"); add_int(line, request); SEP; add_object(env, line, permission); SEP;
    add_int(line, result); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onLowMemory(JNIEnv *env, jclass c, jint megabytes) {
    BEGIN("ZLUtility.onLowMemory"); add_int(line, megabytes); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onBattery(JNIEnv *env, jobject self, jint battery, jint temperature, jint state) {
    BEGIN("ZLUtility.onBattery"); add_int(line, battery); SEP; add_int(line, temperature); SEP; add_int(line, state);
    record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onAsyncActionEnd(JNIEnv *env, jclass c, jstring action) {
    BEGIN("ZLUtility.onAsyncActionEnd"); add_object(env, line, action); record(env, line);
}

/* com.fennolor.work.download.AzureDownloadsManager and com.fennolor.offline.download.DownloadService */

static void on_all(JNIEnv *env, const char *owner, jint code) {
    char line[LINE] = "";
    add_text(line, owner); add_text(line, ".nativeOnAllDownloadCallBack("); add_int(line, code); record(env, line);
}

static void on_file(JNIEnv *env, const char *owner, jstring url, jstring dir, jint code) {
    char line[LINE] = "";
    add_text(line, owner); add_text(line, ".nativeOnDownloadCallBack("); add_object(env, line, url); SEP;
    add_object(env, line, dir); SEP; add_int(line, code); record(env, line);
}

static void on_progress(JNIEnv *env, const char *owner, jstring url, jstring dir, jfloat progress, jfloat total) {
    char line[LINE] = "";
    add_text(line, owner); add_text(line, ".nativeOnDownloadProgressBack("); add_object(env, line, url); SEP;
    add_object(env, line, dir); SEP; add_float(line, progress); SEP; add_float(line, total); record(env, line);
}

JNIEXPORT void JNICALL Java_com_fennolor_work_download_AzureDownloadsManager_nativeOnAllDownloadCallBack(JNIEnv *env, jobject self, jint code) {
    on_all(env, "AzureDownloadsManager", code);
}

JNIEXPORT void JNICALL Java_com_fennolor_work_download_AzureDownloadsManager_nativeOnDownloadCallBack(JNIEnv *env, jobject self, jstring url, jstring dir, jint code) {
    on_file(env, "AzureDownloadsManager", url, dir, code);
}

JNIEXPORT void JNICALL Java_com_fennolor_work_download_AzureDownloadsManager_nativeOnDownloadProgressBack(JNIEnv *env, jobject self, jstring url, jstring dir, jfloat progress, jfloat total) {
    on_progress(env, "AzureDownloadsManager", url, dir, progress, total);
}

JNIEXPORT void JNICALL Java_com_fennolor_offline_download_DownloadService_nativeOnAllDownloadCallBack(JNIEnv *env, jobject self, jint code) {
    on_all(env, "DownloadService", code);
}

JNIEXPORT void JNICALL Java_com_fennolor_offline_download_DownloadService_nativeOnDownloadCallBack(JNIEnv *env, jobject self, jstring url, jstring dir, jint code) {
    on_file(env, "DownloadService", url, dir, code);
}

JNIEXPORT void JNICALL Java_com_fennolor_offline_download_DownloadService_nativeOnDownloadProgressBack(JNIEnv *env, jobject self, jstring url, jstring dir, jfloat progress, jfloat total) {
    on_progress(env, "DownloadService", url, dir, progress, total);
}
