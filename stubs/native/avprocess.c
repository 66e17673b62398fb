/*
 * Stand-in for the native library "avprocess" (libavprocess.so), the ffmpeg/ffprobe wrapper behind
 * com.taobao.video.Avprocess, which can't be had here. It decodes and encodes nothing:
 * - native_ffprobeRUN / ffprobeRUN read the input's size (mFileSize, bytes), its packet count
 *   (mPackets, one packet per 4096 bytes) and, for an MP4/3GP file, its duration in seconds from
 *   the movie header (mDuration; 0 when there is none);
 * - ffmpegRUN copies the input ("-i" argument) to the output (last argument) packet by packet,
 *   calling back av_handlecallback(packets done) after each one, as the real library reports its
 *   progress; other options (codecs, "-t" cut) are ignored. 0 on success;
 * - native_ffmpegEXIT stops a running ffmpegRUN, which then returns 1.
 * The Maven build compiles it for the machine it runs on (pom.xml, execution "avprocess").
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define PACKET 4096
#define MARGIN 40

static volatile int exiting = 0;

static void set_int(JNIEnv *env, jobject thiz, const char *name, jint value) {
	jclass cls = (*env)->GetObjectClass(env, thiz);
	(*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static unsigned long long be(const unsigned char *p, int n) {
	unsigned long long v = 0;
	while (n-- > 0) {
		v = (v << 8) | *p++;
	}
	return v;
}

/* Seconds of the "mvhd" box of an ISO media file, 0 when none is found. */
static int mp4_duration(FILE *f) {
	unsigned char buf[PACKET + MARGIN];
	size_t keep = 0, n;
	while ((n = fread(buf + keep, 1, PACKET, f)) > 0) {
		size_t len = keep + n, i;
		for (i = 0; i + MARGIN <= len; i++) {
			if (memcmp(buf + i, "mvhd", 4) == 0) {
				const unsigned char *p = buf + i + 4;
				unsigned long long scale = p[0] == 1 ? be(p + 20, 4) : be(p + 12, 4);
				unsigned long long duration = p[0] == 1 ? be(p + 24, 8) : be(p + 16, 4);
				return scale ? (int) (duration / scale) : 0;
			}
		}
		keep = len < MARGIN ? len : MARGIN;
		memmove(buf, buf + len - keep, keep);
	}
	return 0;
}

static jint probe(JNIEnv *env, jobject thiz, jstring jpath) {
	struct stat st;
	const char *path;
	FILE *f;
	if (jpath == NULL) {
		return -1;
	}
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	f = stat(path, &st) == 0 && st.st_size > 0 ? fopen(path, "rb") : NULL;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (f == NULL) {
		return -1;
	}
	set_int(env, thiz, "mFileSize", (jint) st.st_size);
	set_int(env, thiz, "mPackets", (jint) ((st.st_size + PACKET - 1) / PACKET));
	set_int(env, thiz, "mDuration", mp4_duration(f));
	fclose(f);
	return 0;
}

/* The argument after "-i", else the last one. */
static jstring input_of(JNIEnv *env, jobjectArray args) {
	jsize n = args == NULL ? 0 : (*env)->GetArrayLength(env, args), i;
	for (i = 0; i + 1 < n; i++) {
		jstring a = (jstring) (*env)->GetObjectArrayElement(env, args, i);
		const char *s = (*env)->GetStringUTFChars(env, a, NULL);
		int is_input = strcmp(s, "-i") == 0;
		(*env)->ReleaseStringUTFChars(env, a, s);
		if (is_input) {
			return (jstring) (*env)->GetObjectArrayElement(env, args, i + 1);
		}
	}
	return n > 0 ? (jstring) (*env)->GetObjectArrayElement(env, args, n - 1) : NULL;
}

JNIEXPORT jint JNICALL Java_com_taobao_video_Avprocess_ffmpegRUN(JNIEnv *env, jobject thiz, jobjectArray args) {
	jstring jin = input_of(env, args), jout;
	const char *in, *out;
	FILE *fin, *fout;
	unsigned char buf[PACKET];
	size_t n;
	jint done = 0, ret = 0;
	jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "av_handlecallback", "(I)I");
	jsize count = args == NULL ? 0 : (*env)->GetArrayLength(env, args);
	if (jin == NULL || count < 2) {
		return -1;
	}
	jout = (jstring) (*env)->GetObjectArrayElement(env, args, count - 1);
	in = (*env)->GetStringUTFChars(env, jin, NULL);
	out = (*env)->GetStringUTFChars(env, jout, NULL);
	fin = fopen(in, "rb");
	fout = fin == NULL ? NULL : fopen(out, "wb");
	(*env)->ReleaseStringUTFChars(env, jin, in);
	(*env)->ReleaseStringUTFChars(env, jout, out);
	if (fout == NULL) {
		if (fin != NULL) {
			fclose(fin);
		}
		return -1;
	}
	exiting = 0;
	while ((n = fread(buf, 1, PACKET, fin)) > 0) {
		if (exiting) {
			ret = 1;
			break;
		}
		if (fwrite(buf, 1, n, fout) != n) {
			ret = -1;
			break;
		}
		(*env)->CallIntMethod(env, thiz, callback, ++done);
	}
	fclose(fin);
	fclose(fout);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_taobao_video_Avprocess_native_1ffmpegEXIT(JNIEnv *env, jobject thiz) {
	exiting = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taobao_video_Avprocess_ffprobeRUN(JNIEnv *env, jobject thiz, jobjectArray args) {
	return probe(env, thiz, input_of(env, args));
}

JNIEXPORT jint JNICALL Java_com_taobao_video_Avprocess_native_1ffprobeRUN(JNIEnv *env, jobject thiz, jstring path) {
	return probe(env, thiz, path);
}
