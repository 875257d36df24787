/*
 * Stand-in for the app's native AAC decoder (libAACDecoder), which isn't part of the sources:
 * the three JNI functions that jp.solvolor.util.AACDecoder declares, handing the decoding to
 * Debian's libfaad2. The decoder handle and whether it has seen the stream's first frame are kept
 * in the 1024-byte state array that AACDecoder passes on every call.
 */
#include <jni.h>
#include <string.h>
#include <neaacdec.h>

typedef struct {
	NeAACDecHandle handle;
	int initialised;
} State;

static void load(JNIEnv *env, jbyteArray state, State *s) {
	(*env)->GetByteArrayRegion(env, state, 0, sizeof(State), (jbyte *) s);
}

static void save(JNIEnv *env, jbyteArray state, const State *s) {
	(*env)->SetByteArrayRegion(env, state, 0, sizeof(State), (const jbyte *) s);
}

JNIEXPORT void JNICALL Java_jp_solvolor_util_AACDecoder_startNative(JNIEnv *env, jobject self, jbyteArray state) {
	State s;
	NeAACDecConfigurationPtr config;
	memset(&s, 0, sizeof s);
	s.handle = NeAACDecOpen();
	config = NeAACDecGetCurrentConfiguration(s.handle);
	config->outputFormat = FAAD_FMT_16BIT;
	NeAACDecSetConfiguration(s.handle, config);
	save(env, state, &s);
}

JNIEXPORT void JNICALL Java_jp_solvolor_util_AACDecoder_endNative(JNIEnv *env, jobject self, jbyteArray state) {
	State s;
	load(env, state, &s);
	if (s.handle != NULL) {
		NeAACDecClose(s.handle);
	}
	memset(&s, 0, sizeof s);
	save(env, state, &s);
}

/*
 * Decodes the ADTS frames in data[0..length) into pcm as interleaved 16-bit stereo (mono is
 * doubled, channels past two are dropped). Returns the shorts written, or -1 when nothing could be
 * decoded. Stops early once cancellable.isCancelled() turns true or pcm is full.
 */
JNIEXPORT jint JNICALL Java_jp_solvolor_util_AACDecoder_stepNative(JNIEnv *env, jobject self, jbyteArray state,
		jobject cancellable, jbyteArray data, jint length, jshortArray pcm) {
	State s;
	unsigned long rate;
	unsigned char channels;
	jmethodID isCancelled = NULL;
	jsize capacity = (*env)->GetArrayLength(env, pcm);
	jbyte *in;
	jshort *out;
	long pos = 0;
	jint written = 0;

	load(env, state, &s);
	if (s.handle == NULL || length <= 0) {
		return -1;
	}
	if (cancellable != NULL) {
		isCancelled = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cancellable), "isCancelled", "()Z");
	}
	in = (*env)->GetByteArrayElements(env, data, NULL);
	out = (*env)->GetShortArrayElements(env, pcm, NULL);
	if (!s.initialised) {
		pos = NeAACDecInit(s.handle, (unsigned char *) in, (unsigned long) length, &rate, &channels);
		s.initialised = pos >= 0;
		save(env, state, &s);
	}
	while (pos >= 0 && pos < length && written < capacity) {
		NeAACDecFrameInfo info;
		short *samples;
		unsigned long i;
		if (isCancelled != NULL && (*env)->CallBooleanMethod(env, cancellable, isCancelled)) {
			break;
		}
		samples = (short *) NeAACDecDecode(s.handle, &info, (unsigned char *) in + pos, (unsigned long) (length - pos));
		if (info.bytesconsumed == 0) {
			break;
		}
		pos += info.bytesconsumed;
		if (info.error != 0 || samples == NULL || info.channels == 0) {
			continue;
		}
		for (i = 0; i + info.channels <= info.samples && written + 2 <= capacity; i += info.channels) {
			out[written++] = samples[i];
			out[written++] = samples[info.channels > 1 ? i + 1 : i];
		}
	}
	(*env)->ReleaseShortArrayElements(env, pcm, out, 0);
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	return written > 0 ? written : -1;
}
