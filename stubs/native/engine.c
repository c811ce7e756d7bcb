/*
 * Stand-in for the game's native engine (libmain.so), which can't be had here. It answers the
 * natives that the Java side calls, keeps a queue of messages for getPushedStrings and logs each
 * call it gets, one line a call. StandInEngine (stubs/host) pushes messages and takes the log.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct message {
	struct message *next;
	char text[];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct message *first, **last = &first;
static char *log_text;
static size_t log_length;

static void log_line(const char *format, ...)
{
	va_list args, copy;
	va_start(args, format);
	va_copy(copy, args);
	int n = vsnprintf(NULL, 0, format, copy);
	va_end(copy);
	pthread_mutex_lock(&lock);
	log_text = realloc(log_text, log_length + n + 2);
	vsnprintf(log_text + log_length, n + 1, format, args);
	log_length += n;
	log_text[log_length++] = '\n';
	log_text[log_length] = 0;
	pthread_mutex_unlock(&lock);
	va_end(args);
}

JNIEXPORT jboolean JNICALL Java_com_fennomex_rollindroid_RollinDroidJavaActivity_setAssetManager(JNIEnv *env, jclass c, jobject manager)
{
	log_line("setAssetManager");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_fennomex_rollindroid_RollinDroidJavaActivity_registerThisObject(JNIEnv *env, jclass c)
{
	log_line("registerThisObject");
}

static void log_strings(JNIEnv *env, const char *call, jstring first, jstring second)
{
	const char *a = (*env)->GetStringUTFChars(env, first, NULL), *b = (*env)->GetStringUTFChars(env, second, NULL);
	log_line("%s %s %s", call, a, b);
	(*env)->ReleaseStringUTFChars(env, first, a);
	(*env)->ReleaseStringUTFChars(env, second, b);
}

JNIEXPORT void JNICALL Java_com_fennomex_rollindroid_RollinDroidJavaActivity_sendValue(JNIEnv *env, jclass c, jstring keyword, jstring value)
{
	log_strings(env, "sendValue", keyword, value);
}

JNIEXPORT void JNICALL Java_com_fennomex_rollindroid_RollinDroidJavaActivity_sentTouches(JNIEnv *env, jclass c, jintArray touches)
{
	jsize n = (*env)->GetArrayLength(env, touches);
	jint *t = (*env)->GetIntArrayElements(env, touches, NULL);
	char *line = malloc(12 * n + 16), *end = line + sprintf(line, "sentTouches");
	for(jsize i = 0; i < n; i++)
		end += sprintf(end, " %d", (int)t[i]);
	log_line("%s", line);
	free(line);
	(*env)->ReleaseIntArrayElements(env, touches, t, JNI_ABORT);
}

/* The merge keeps the longer state, the first when both are as long. */
JNIEXPORT jstring JNICALL Java_com_fennomex_rollindroid_RollinDroidJavaActivity_nativeResolveConflict(JNIEnv *env, jclass c, jstring state0, jstring state1)
{
	log_strings(env, "nativeResolveConflict", state0, state1);
	return (*env)->GetStringUTFLength(env, state1) > (*env)->GetStringUTFLength(env, state0) ? state1 : state0;
}

JNIEXPORT void JNICALL Java_com_fennomex_rollindroid_JavaGLSurfaceView_nativePause(JNIEnv *env, jclass c)
{
	log_line("nativePause");
}

JNIEXPORT void JNICALL Java_com_fennomex_rollindroid_JavaRenderer_nativeInit(JNIEnv *env, jclass c)
{
	log_line("nativeInit");
}

JNIEXPORT void JNICALL Java_com_fennomex_rollindroid_JavaRenderer_nativeResize(JNIEnv *env, jclass c, jint w, jint h)
{
	log_line("nativeResize %d %d", (int)w, (int)h);
}

JNIEXPORT void JNICALL Java_com_fennomex_rollindroid_JavaRenderer_nativeRender(JNIEnv *env, jclass c)
{
	log_line("nativeRender");
}

JNIEXPORT jstring JNICALL Java_com_fennomex_rollindroid_JavaRenderer_getPushedStrings(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	struct message *m = first;
	if(m && !(first = m->next))
		last = &first;
	pthread_mutex_unlock(&lock);
	jstring text = (*env)->NewStringUTF(env, m ? m->text : "");
	free(m);
	return text;
}

JNIEXPORT void JNICALL Java_com_fennomex_rollindroid_StandInEngine_push(JNIEnv *env, jclass c, jstring text)
{
	const char *t = (*env)->GetStringUTFChars(env, text, NULL);
	struct message *m = malloc(sizeof *m + strlen(t) + 1);
	strcpy(m->text, t);
	m->next = NULL;
	(*env)->ReleaseStringUTFChars(env, text, t);
	pthread_mutex_lock(&lock);
	*last = m;
	last = &m->next;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_fennomex_rollindroid_StandInEngine_takeLog(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	jstring text = (*env)->NewStringUTF(env, log_text ? log_text : "");
	log_length = 0;
	if(log_text)
		log_text[0] = 0;
	pthread_mutex_unlock(&lock);
	return text;
}
