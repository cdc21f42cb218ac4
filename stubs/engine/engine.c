/* Stand-in for the game's native engine: each native of com.belnevik.ttr.JNI appends one line,
 * its name and arguments separated by spaces, to the file named by TTR_ENGINE_LOG (stderr when
 * unset). The file is opened per line, so a test may truncate it between calls. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void logLine(const char *fmt, ...)
{
	const char *path = getenv("TTR_ENGINE_LOG");
	FILE *f = path ? fopen(path, "a") : stderr;
	va_list ap;
	if (!f)
		return;
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	fputc('\n', f);
	if (f != stderr)
		fclose(f);
}

#define B(v) ((v) ? "true" : "false")

/* A Java string as UTF-8, or "null"; release with str_free. */
static const char *str_get(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void str_free(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

/* A byte array as text, non-printable bytes as '.', or "null"; free the result. */
static char *bytes_text(JNIEnv *env, jbyteArray a)
{
	jsize n = a ? (*env)->GetArrayLength(env, a) : 4;
	char *t = malloc(n + 1);
	if (!a) {
		sprintf(t, "null");
		return t;
	}
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)t);
	for (jsize i = 0; i < n; i++)
		if ((unsigned char)t[i] < 32 || (unsigned char)t[i] > 126)
			t[i] = '.';
	t[n] = 0;
	return t;
}

#define FN(name) JNIEXPORT void JNICALL Java_com_belnevik_ttr_JNI_##name

FN(Init)(JNIEnv *env, jobject self, jstring path, jlong codeCheck, jint width, jint height,
		jint storeId, jint controllerConfig, jboolean hasTouch, jint graphicsSetting, jint gfxPerformance)
{
	const char *p = str_get(env, path);
	logLine("Init %s %lld %d %d %d %d %s %d %d", p, (long long)codeCheck, width, height, storeId,
		controllerConfig, B(hasTouch), graphicsSetting, gfxPerformance);
	str_free(env, path, p);
}

FN(Poll)(JNIEnv *env, jobject self) { logLine("Poll"); }
FN(PadButton)(JNIEnv *env, jobject self, jint which, jboolean pressed) { logLine("PadButton %d %s", which, B(pressed)); }
FN(PadStick)(JNIEnv *env, jobject self, jfloat x, jfloat y) { logLine("PadStick %g %g", x, y); }
FN(PadConnected)(JNIEnv *env, jobject self, jboolean c) { logLine("PadConnected %s", B(c)); }
FN(MuxJCv)(JNIEnv *env, jobject self, jint code) { logLine("MuxJCv %d", code); }
FN(Purchased)(JNIEnv *env, jobject self, jint wasCancelled) { logLine("Purchased %d", wasCancelled); }
FN(SetLocale)(JNIEnv *env, jobject self, jint id) { logLine("SetLocale %d", id); }
FN(Online)(JNIEnv *env, jobject self, jboolean flag) { logLine("Online %s", B(flag)); }
FN(Twitter)(JNIEnv *env, jobject self, jboolean active) { logLine("Twitter %s", B(active)); }
FN(SignedIn)(JNIEnv *env, jobject self, jboolean active) { logLine("SignedIn %s", B(active)); }
FN(AchievementState)(JNIEnv *env, jobject self, jlong state) { logLine("AchievementState %lld", (long long)state); }

FN(SetPrices)(JNIEnv *env, jobject self, jstring prices)
{
	const char *p = str_get(env, prices);
	logLine("SetPrices %s", p);
	str_free(env, prices, p);
}

FN(StateData)(JNIEnv *env, jobject self, jbyteArray state, jbyteArray meta)
{
	char *s = bytes_text(env, state), *m = bytes_text(env, meta);
	logLine("StateData %s %s", s, m);
	free(s);
	free(m);
}
