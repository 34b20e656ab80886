/* Stand-in for the native application that hosts this Java code: it implements every `native`
 * method of the app, prints each call with its arguments as one line through Java's System.out,
 * and answers false where a boolean is asked (no key handled, no file chooser shown). */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

/* Prints "name(a, b, ...)"; types holds one letter an argument: o object, i int, j long, z boolean. */
static void say(JNIEnv *env, const char *name, const char *types, ...)
{
    char line[4096];
    size_t n = (size_t)snprintf(line, sizeof line, "%s(", name);
    va_list args;
    va_start(args, types);
    for (const char *t = types; *t && n < sizeof line; t++) {
        const char *sep = t == types ? "" : ", ";
        if (*t == 'i') {
            n += (size_t)snprintf(line + n, sizeof line - n, "%s%d", sep, va_arg(args, int));
        } else if (*t == 'j') {
            n += (size_t)snprintf(line + n, sizeof line - n, "%s%lld", sep, (long long)va_arg(args, jlong));
        } else if (*t == 'z') {
            n += (size_t)snprintf(line + n, sizeof line - n, "%s%s", sep, va_arg(args, int) ? "true" : "false");
        } else {
            jclass string = (*env)->FindClass(env, "java/lang/String");
            jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
            jstring text = (*env)->CallStaticObjectMethod(env, string, valueOf, va_arg(args, jobject));
            const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
            n += (size_t)snprintf(line + n, sizeof line - n, "%s%s", sep, chars);
            (*env)->ReleaseStringUTFChars(env, text, chars);
        }
    }
    va_end(args);
    if (n < sizeof line) {
        snprintf(line + n, sizeof line - n, ")");
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

#define ACTIVITY(name) JNICALL Java_de_calmelor_system_os_QtActivity_##name
#define WEBVIEW(name) JNICALL Java_de_calmelor_ui_webview_##name

void ACTIVITY(onCreateSignal)(JNIEnv *env, jobject self, jobject state) { say(env, "onCreateSignal", "o", state); }
void ACTIVITY(onStartSignal)(JNIEnv *env, jobject self) { say(env, "onStartSignal", ""); }
void ACTIVITY(onResumeSignal)(JNIEnv *env, jobject self) { say(env, "onResumeSignal", ""); }
void ACTIVITY(onPauseSignal)(JNIEnv *env, jobject self) { say(env, "onPauseSignal", ""); }
void ACTIVITY(onStopSignal)(JNIEnv *env, jobject self) { say(env, "onStopSignal", ""); }
void ACTIVITY(onDestroySignal)(JNIEnv *env, jobject self) { say(env, "onDestroySignal", ""); }
void ACTIVITY(onNewIntentSignal)(JNIEnv *env, jobject self, jobject intent) { say(env, "onNewIntentSignal", "o", intent); }
void ACTIVITY(onConfigurationChangedSignal)(JNIEnv *env, jobject self, jobject config) { say(env, "onConfigurationChangedSignal", "o", config); }
jboolean ACTIVITY(controlHardwareButtons)(JNIEnv *env, jobject self, jobject event)
{
    say(env, "controlHardwareButtons", "o", event);
    return JNI_FALSE;
}
void ACTIVITY(onActivityResultSignal)(JNIEnv *env, jobject self, jint request, jint result, jobject data)
{
    say(env, "onActivityResultSignal", "iio", request, result, data);
}
void ACTIVITY(onSaveInstanceStateSignal)(JNIEnv *env, jobject self, jobject state) { say(env, "onSaveInstanceStateSignal", "o", state); }
void ACTIVITY(rotationDetected)(JNIEnv *env, jobject self, jint degree) { say(env, "rotationDetected", "i", degree); }

void JNICALL Java_de_calmelor_firebase_FirebaseTokenRequestTask_handleToken(JNIEnv *env, jobject self, jstring token)
{
    say(env, "handleToken", "o", token);
}

void WEBVIEW(DownloadListener_downloadStart)(JNIEnv *env, jobject self, jstring url, jstring userAgent,
    jstring contentDisposition, jstring mimetype, jlong contentLength)
{
    say(env, "downloadStart", "ooooj", url, userAgent, contentDisposition, mimetype, contentLength);
}
void WEBVIEW(JSCallback_download)(JNIEnv *env, jobject self, jstring result) { say(env, "download", "o", result); }
void WEBVIEW(JSCallback_receiveValue)(JNIEnv *env, jobject self, jstring result) { say(env, "receiveValue", "o", result); }
jboolean WEBVIEW(QtWebChromeClient_showFileChooser)(JNIEnv *env, jobject self, jobject view, jobject callback, jobject params)
{
    say(env, "showFileChooser", "ooo", view, callback, params);
    return JNI_FALSE;
}
void WEBVIEW(QtWebViewClient_pageStarted)(JNIEnv *env, jobject self, jobject view, jstring url, jobject favicon)
{
    say(env, "pageStarted", "ooo", view, url, favicon);
}
void WEBVIEW(QtWebViewClient_pageFinished)(JNIEnv *env, jobject self, jobject view, jstring url) { say(env, "pageFinished", "oo", view, url); }
void WEBVIEW(WebViewTouchListener_dragEvent)(JNIEnv *env, jobject self, jint startX, jint startY, jint rawX, jint rawY)
{
    say(env, "dragEvent", "iiii", startX, startY, rawX, rawY);
}
void WEBVIEW(WebViewTouchListener_dragging)(JNIEnv *env, jobject self, jint startX, jint startY, jint rawX, jint rawY, jboolean finished)
{
    say(env, "dragging", "iiiiz", startX, startY, rawX, rawY, finished);
}
