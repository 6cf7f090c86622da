/*
 * Stand-in for libnative-lib, the app's native face tracker and measurement SDK (face tracking,
 * constraint checking, camera calibration, chunked measurement recording, GL face overlay and the
 * result decoder). A plain stand-in, not the original: it does simple work on the frames it gets.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libnative-lib.so \
 *        native-lib.c -lm -lpthread
 *
 * Frame (nativeWriteFrameCamera): w*h*3 bytes R,G,B per pixel, row-major, top row first (w, h from
 * nativeSetCameraParameters, default 640x480); timestamp in ns. Ignored while the tracker is stopped.
 * Face: pixels with R>95, G>40, B>20, R>G, R>B, R-min(G,B)>15; present above 3% of the frame.
 * Portrait coordinates: the frame rotated by the camera angle, scaled to 480x640.
 * Histograms: 4 quadrants UL, UR, LL, LR of the face box, 32 luminance bins of its skin pixels,
 * scaled so the highest bin is 1. Centres: centroid of each quadrant's skin pixels.
 * Constraint codes (utils.Constraint ordinals): Status Good 0, Warn 1, ErrorConsec 2, ErrorChunk 3;
 * Reason None 0, FaceNone 1, FaceFar 2, FaceOffTarget 3, FaceMovement 4, FaceDirection 5,
 * ImageDark 6, ImageBackLit 7, ImageBright 8, ImageEmpty 9, ImageQuality 10, CameraMovement 11,
 * LowFps 12. Checked only while enableCheckConstraints(true) (the default); sent when the pair
 * changes. Relaxed (disableConstraints, also the initial mode): only Warn/FaceNone. Full
 * (enableConstraints): FaceNone (ErrorConsec after 30 faceless frames while measuring),
 * CameraMovement (ErrorConsec, gyro > 1.5 rad/s while measuring),
 * FaceFar (face box narrower than 1/4 of the width), FaceOffTarget (centroid off by > 20%),
 * ImageDark (face luminance < 80, or no face in a frame darker than 40), ImageBright (face > 220).
 * An ErrorConsec discards the recording.
 * Calibration: exposure aims the face luminance at 120 +- 12, white balance makes the frame's mean
 * R and B within 5% of G (grey world); each gives up after 6 steps. The first exposure step after a
 * reset (nativeResetExposure, init) always sets a manual exposure (the camera's current one scaled
 * towards the target), so calibration ends on a fixed exposure. nativeSetExposureParameters
 * (minISO, maxISO, a, b) limits the exposure to 1/b .. 1/a s (defaults ISO 100-1600, 1-33 ms).
 * Measurement: 6 chunks of 5 s by frame timestamps, counted from the first frame after
 * nativeStartMeasurement; a chunk is sent at the first frame past its end. Orders 0-4 go through
 * newChunkStreamNotification on the frame thread, order 5 through newChunkNotification on a new
 * thread. Payload: one 20-byte record per frame with a face, little-endian: int64 timestamp (ns),
 * float32 mean R, G, B of the face's skin pixels. Meta: JSON {"gender","age","weight","height"}.
 * nativeDecodeResults: protobuf dfx.internal.Results -> {"MeasurementID":..,"MeasurementDataID":..,
 * "MeasurementResultID":..,"Multiplier":n,"Channels":{name:{"Data":[..],"Channel":..}}};
 * NULL when the bytes don't parse.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define PW 480
#define PH 640
#define CHUNKS 6
#define CHUNK_NS 5000000000LL
#define MAX_STEPS 6
#define LUM_TARGET 120.0f
#define LUM_TOL 12.0f
#define FN(cls, name) Java_ai_dordevik_nura_##cls##_##name

typedef struct { unsigned char *p; size_t n, cap; } buf_t;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int w, h, angle, running, show_face, check, relaxed, last_st, last_rs, face_state, noface;
    int min_iso, max_iso, frames, exp_steps, wb_steps, measuring, started, order;
    double min_exp, max_exp;
    float gyro, iso, exp, gain[3];
    int face, box[4], centers[8];           /* box: min x, min y, max x, max y (portrait) */
    float mean[3], lum, fmean[3], cx, cy, hist[128];
    int64_t t0;
    buf_t rec;
    char meta[1024];
} S;

static void buf_add(buf_t *b, const void *d, size_t n) {
    if (b->n + n > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->n + n) cap *= 2;
        unsigned char *p = realloc(b->p, cap);
        if (!p) return;
        b->p = p; b->cap = cap;
    }
    memcpy(b->p + b->n, d, n);
    b->n += n;
}

static void buf_str(buf_t *b, const char *s) { buf_add(b, s, strlen(s)); }

static void buf_le(buf_t *b, uint64_t v, int n) {
    unsigned char c[8];
    for (int i = 0; i < n; i++) c[i] = (unsigned char) (v >> (8 * i));
    buf_add(b, c, n);
}

/* JSON string from UTF-8 (or JNI modified UTF-8), non-ASCII as \u escapes. 0 on bad UTF-8. */
static int buf_json_str(buf_t *b, const unsigned char *s, size_t n) {
    char t[16];
    buf_str(b, "\"");
    for (size_t i = 0; i < n;) {
        unsigned c = s[i], cp, len;
        if (c < 0x80) { cp = c; len = 1; }
        else if ((c & 0xE0) == 0xC0) { cp = c & 0x1F; len = 2; }
        else if ((c & 0xF0) == 0xE0) { cp = c & 0x0F; len = 3; }
        else if ((c & 0xF8) == 0xF0) { cp = c & 0x07; len = 4; }
        else return 0;
        if (i + len > n) return 0;
        for (unsigned k = 1; k < len; k++) {
            if ((s[i + k] & 0xC0) != 0x80) return 0;
            cp = (cp << 6) | (s[i + k] & 0x3F);
        }
        i += len;
        if (cp == '"' || cp == '\\') snprintf(t, sizeof t, "\\%c", (char) cp);
        else if (cp >= 0x20 && cp < 0x7F) snprintf(t, sizeof t, "%c", (char) cp);
        else if (cp >= 0x10000) snprintf(t, sizeof t, "\\u%04x\\u%04x", 0xD800 + ((cp - 0x10000) >> 10), 0xDC00 + (cp & 0x3FF));
        else snprintf(t, sizeof t, "\\u%04x", cp);
        buf_str(b, t);
    }
    buf_str(b, "\"");
    return 1;
}

static float clampf(float v, float lo, float hi) { return v < lo ? lo : v > hi ? hi : v; }

static void reset_calibration(void) {
    S.exp_steps = S.wb_steps = 0;
    S.iso = S.exp = 0;
    S.gain[0] = S.gain[1] = S.gain[2] = 0;
}

/* Back to the initial state; camera parameters, once set, are kept. */
static void reset_all(void) {
    int cam = S.w > 0, w = S.w, h = S.h, angle = S.angle, min_iso = S.min_iso, max_iso = S.max_iso;
    double min_exp = S.min_exp, max_exp = S.max_exp;
    free(S.rec.p);
    memset(&S, 0, sizeof S);
    S.w = cam ? w : 640; S.h = cam ? h : 480; S.angle = cam ? angle : 270;
    S.min_iso = cam ? min_iso : 100; S.max_iso = cam ? max_iso : 1600;
    S.min_exp = cam ? min_exp : 1e6; S.max_exp = cam ? max_exp : 1e9 / 30;
    S.check = S.relaxed = 1; S.last_st = S.last_rs = S.face_state = -1;
}

static void lock(void) {
    pthread_mutex_lock(&mu);
    if (!S.w) reset_all();
}

/* Calls a void Java method; a Java exception is printed and cleared. */
static void call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (m) {
        va_list ap;
        va_start(ap, sig);
        (*env)->CallVoidMethodV(env, obj, m, ap);
        va_end(ap);
    }
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, c);
}

/* ---- frame analysis (called with the mutex held) ---- */

static void to_portrait(int x, int y, int *px, int *py) {
    int rw = S.w, rh = S.h, rx = x, ry = y;
    switch (S.angle) {
    case 90: rx = S.h - 1 - y; ry = x; rw = S.h; rh = S.w; break;
    case 180: rx = S.w - 1 - x; ry = S.h - 1 - y; break;
    case 270: rx = y; ry = S.w - 1 - x; rw = S.h; rh = S.w; break;
    }
    *px = rx * PW / rw;
    *py = ry * PH / rh;
}

static int is_skin(const unsigned char *p) {
    int r = p[0], g = p[1], b = p[2], mn = g < b ? g : b;
    return r > 95 && g > 40 && b > 20 && r > g && r > b && r - mn > 15;
}

static void analyse(const unsigned char *img) {
    double fs[3] = {0, 0, 0}, ss[3] = {0, 0, 0}, sx = 0, sy = 0, qx[4] = {0}, qy[4] = {0};
    long n = 0, qn[4] = {0};
    int x, y, px, py, minx = PW, miny = PH, maxx = -1, maxy = -1;
    for (y = 0; y < S.h; y++) {
        for (x = 0; x < S.w; x++) {
            const unsigned char *p = img + 3 * ((size_t) y * S.w + x);
            fs[0] += p[0]; fs[1] += p[1]; fs[2] += p[2];
            if (!is_skin(p)) continue;
            to_portrait(x, y, &px, &py);
            ss[0] += p[0]; ss[1] += p[1]; ss[2] += p[2];
            sx += px; sy += py; n++;
            if (px < minx) minx = px;
            if (px > maxx) maxx = px;
            if (py < miny) miny = py;
            if (py > maxy) maxy = py;
        }
    }
    long total = (long) S.w * S.h;
    for (int c = 0; c < 3; c++) S.fmean[c] = (float) (fs[c] / total);
    S.face = n > total * 3 / 100;
    memset(S.hist, 0, sizeof S.hist);
    if (!S.face) {
        int def[8] = {PW / 4, PH / 4, 3 * PW / 4, PH / 4, PW / 4, 3 * PH / 4, 3 * PW / 4, 3 * PH / 4};
        memcpy(S.centers, def, sizeof def);
        S.lum = 0.299f * S.fmean[0] + 0.587f * S.fmean[1] + 0.114f * S.fmean[2];
        return;
    }
    for (int c = 0; c < 3; c++) S.mean[c] = (float) (ss[c] / n);
    S.lum = 0.299f * S.mean[0] + 0.587f * S.mean[1] + 0.114f * S.mean[2];
    S.cx = (float) (sx / n); S.cy = (float) (sy / n);
    S.box[0] = minx; S.box[1] = miny; S.box[2] = maxx; S.box[3] = maxy;
    int midx = (minx + maxx) / 2, midy = (miny + maxy) / 2;
    for (y = 0; y < S.h; y++) {
        for (x = 0; x < S.w; x++) {
            const unsigned char *p = img + 3 * ((size_t) y * S.w + x);
            if (!is_skin(p)) continue;
            to_portrait(x, y, &px, &py);
            int q = (py > midy) * 2 + (px > midx), l = (77 * p[0] + 150 * p[1] + 29 * p[2]) >> 8;
            S.hist[q * 32 + (l >> 3)] += 1;
            qx[q] += px; qy[q] += py; qn[q]++;
        }
    }
    for (int q = 0; q < 4; q++) {
        float mx = 0;
        for (int i = 0; i < 32; i++) if (S.hist[q * 32 + i] > mx) mx = S.hist[q * 32 + i];
        for (int i = 0; i < 32 && mx > 0; i++) S.hist[q * 32 + i] /= mx;
        S.centers[2 * q] = qn[q] ? (int) (qx[q] / qn[q]) : (q & 1 ? (midx + maxx) / 2 : (minx + midx) / 2);
        S.centers[2 * q + 1] = qn[q] ? (int) (qy[q] / qn[q]) : (q & 2 ? (midy + maxy) / 2 : (miny + midy) / 2);
    }
}

static void evaluate(int *st, int *rs) {
    *st = 0; *rs = 0;
    if (!S.face) { *st = S.measuring && !S.relaxed && S.noface >= 30 ? 2 : 1; *rs = !S.relaxed && *st == 1 && S.lum < 40 ? 6 : 1; }
    else if (S.relaxed) return;
    else if (S.measuring && S.gyro > 1.5f) { *st = 2; *rs = 11; }
    else if (S.box[2] - S.box[0] < PW / 4) { *st = 1; *rs = 2; }
    else if (fabsf(S.cx - PW / 2) > 0.2f * PW || fabsf(S.cy - PH / 2) > 0.2f * PH) { *st = 1; *rs = 3; }
    else if (S.lum < 80) { *st = 1; *rs = 6; }
    else if (S.lum > 220) { *st = 1; *rs = 8; }
}

/* ---- chunks ---- */

typedef struct {
    JavaVM *vm; jobject obj; int order; int64_t start, end;
    buf_t meta, data;
} chunk_t;

static void send_chunk(JNIEnv *env, jobject obj, const char *method, chunk_t *c) {
    jbyteArray meta = (*env)->NewByteArray(env, (jsize) c->meta.n);
    jbyteArray data = (*env)->NewByteArray(env, (jsize) c->data.n);
    if (meta && data) {
        (*env)->SetByteArrayRegion(env, meta, 0, (jsize) c->meta.n, (const jbyte *) c->meta.p);
        (*env)->SetByteArrayRegion(env, data, 0, (jsize) c->data.n, (const jbyte *) c->data.p);
        call(env, obj, method, "(IJJF[B[B)V", (jint) c->order, (jlong) c->start, (jlong) c->end,
             (jfloat) ((c->end - c->start) / 1e9), meta, data);
    }
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    if (meta) (*env)->DeleteLocalRef(env, meta);
    if (data) (*env)->DeleteLocalRef(env, data);
}

static void free_chunk(chunk_t *c) { free(c->meta.p); free(c->data.p); free(c); }

/* The final chunk's Java callback closes the camera and joins the frame thread: run it apart. */
static void *final_chunk_thread(void *arg) {
    chunk_t *c = arg;
    JNIEnv *env;
    if ((*c->vm)->AttachCurrentThread(c->vm, (void **) &env, NULL) == JNI_OK) {
        send_chunk(env, c->obj, "newChunkNotification", c);
        (*env)->DeleteGlobalRef(env, c->obj);
        (*c->vm)->DetachCurrentThread(c->vm);
    }
    free_chunk(c);
    return NULL;
}

/* ---- FramePipeline ---- */

JNIEXPORT void JNICALL FN(utils_FramePipeline, nativeWriteFrameCamera)(JNIEnv *env, jobject thiz, jbyteArray data, jlong ts) {
    if (!data) return;
    jsize len = (*env)->GetArrayLength(env, data);
    int face, face_changed = 0, st = -1, rs = -1;
    float mean[3];
    chunk_t *chunk = NULL;
    lock();
    if (!S.running || len < S.w * S.h * 3) { pthread_mutex_unlock(&mu); return; }
    jbyte *img = (*env)->GetByteArrayElements(env, data, NULL);
    if (!img) { pthread_mutex_unlock(&mu); return; }
    analyse((const unsigned char *) img);
    (*env)->ReleaseByteArrayElements(env, data, img, JNI_ABORT);
    S.frames++;
    S.noface = S.face ? 0 : S.noface + 1;
    if (S.face != S.face_state) { S.face_state = S.face; face_changed = 1; }
    face = S.face;
    memcpy(mean, S.mean, sizeof mean);
    if (S.measuring) {
        if (!S.started) { S.started = 1; S.t0 = ts; S.order = 0; S.rec.n = 0; }
        if (ts >= S.t0 + (S.order + 1) * CHUNK_NS && (chunk = calloc(1, sizeof *chunk))) {
            chunk->order = S.order;
            chunk->start = S.t0 + S.order * CHUNK_NS;
            chunk->end = chunk->start + CHUNK_NS;
            buf_str(&chunk->meta, S.meta);
            buf_add(&chunk->data, S.rec.p, S.rec.n);
            S.rec.n = 0;
            if (++S.order == CHUNKS) S.measuring = 0;
        }
        if (S.measuring && S.face) {
            buf_le(&S.rec, (uint64_t) ts, 8);
            for (int c = 0; c < 3; c++) { uint32_t u; memcpy(&u, &S.mean[c], 4); buf_le(&S.rec, u, 4); }
        }
    }
    if (S.check) {
        int s, r;
        evaluate(&s, &r);
        if (s != S.last_st || r != S.last_rs) { st = S.last_st = s; rs = S.last_rs = r; }
        if (s == 2) { S.measuring = 0; S.rec.n = 0; }
    }
    pthread_mutex_unlock(&mu);

    if (face_changed) call(env, thiz, "faceDetectedNotification", "(Z)V", (jboolean) face);
    if (face) call(env, thiz, "dcValueNotification", "(FFF)V", mean[0], mean[1], mean[2]);
    if (chunk && chunk->order < CHUNKS - 1) {
        send_chunk(env, thiz, "newChunkStreamNotification", chunk);
        free_chunk(chunk);
    } else if (chunk) {
        pthread_t t;
        pthread_attr_t attr;
        (*env)->GetJavaVM(env, &chunk->vm);
        chunk->obj = (*env)->NewGlobalRef(env, thiz);
        pthread_attr_init(&attr);
        pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
        if (pthread_create(&t, &attr, final_chunk_thread, chunk) != 0) {
            (*env)->DeleteGlobalRef(env, chunk->obj);
            free_chunk(chunk);
        }
        pthread_attr_destroy(&attr);
    }
    if (st >= 0) call(env, thiz, "constraintChangeNotification", "(II)V", (jint) st, (jint) rs);
}

JNIEXPORT void JNICALL FN(utils_FramePipeline, nativeGetHistograms)(JNIEnv *env, jobject thiz, jfloatArray out) {
    if (!out) return;
    jsize n = (*env)->GetArrayLength(env, out);
    float h[128];
    lock();
    memcpy(h, S.hist, sizeof h);
    pthread_mutex_unlock(&mu);
    (*env)->SetFloatArrayRegion(env, out, 0, n < 128 ? n : 128, h);
}

JNIEXPORT void JNICALL FN(utils_FramePipeline, nativeGetRegionCenters)(JNIEnv *env, jobject thiz, jintArray out) {
    if (!out) return;
    jsize n = (*env)->GetArrayLength(env, out);
    jint c[8];
    lock();
    for (int i = 0; i < 8; i++) c[i] = S.centers[i];
    pthread_mutex_unlock(&mu);
    (*env)->SetIntArrayRegion(env, out, 0, n < 8 ? n : 8, c);
}

JNIEXPORT jboolean JNICALL FN(utils_FramePipeline, nativeAdjustExposure)(JNIEnv *env, jobject thiz, jfloat iso, jfloat exp) {
    float ni = 0, ne = 0;
    int go;
    lock();
    if (iso <= 0) iso = S.iso > 0 ? S.iso : clampf(400, S.min_iso, S.max_iso);
    if (exp <= 0) exp = S.exp > 0 ? S.exp : clampf(1e9f / 60, S.min_exp, S.max_exp);
    go = S.frames > 0 && S.exp_steps < MAX_STEPS && (fabsf(S.lum - LUM_TARGET) > LUM_TOL || S.iso == 0);
    if (go) {
        float k = clampf(LUM_TARGET / (S.lum > 1 ? S.lum : 1), 0.25f, 4);
        ne = clampf(exp * k, S.min_exp, S.max_exp);
        ni = clampf(iso * exp * k / ne, S.min_iso, S.max_iso);
        go = S.iso == 0 || fabsf(ni - iso) >= 1 || fabsf(ne - exp) >= 1000;   /* nothing left to change */
        if (go) { S.iso = ni; S.exp = ne; S.exp_steps++; }
    }
    pthread_mutex_unlock(&mu);
    if (go) call(env, thiz, "setCameraIsoAndExposureNotification", "(FF)V", ni, ne);
    return go ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(utils_FramePipeline, nativeAdjustWhiteBalance)(JNIEnv *env, jobject thiz, jfloat r, jfloat g, jfloat b) {
    float in[3] = {r, g, b}, n[3];
    int go;
    lock();
    for (int c = 0; c < 3; c++) if (!(in[c] > 0)) in[c] = S.gain[c] > 0 ? S.gain[c] : 1;
    float *m = S.fmean;
    go = S.frames > 0 && S.wb_steps < MAX_STEPS && m[0] > 1 && m[1] > 1 && m[2] > 1
         && (fabsf(m[0] / m[1] - 1) > 0.05f || fabsf(m[2] / m[1] - 1) > 0.05f);
    if (go) {
        n[0] = clampf(in[0] * m[1] / m[0], 0.5f, 8);
        n[1] = in[1];
        n[2] = clampf(in[2] * m[1] / m[2], 0.5f, 8);
        memcpy(S.gain, n, sizeof n);
        S.wb_steps++;
    }
    pthread_mutex_unlock(&mu);
    if (go) call(env, thiz, "setCameraColorCorrectionGains", "(FFF)V", n[0], n[1], n[2]);
    return go ? JNI_TRUE : JNI_FALSE;
}

#define SETTER(name, stmt) \
    JNIEXPORT void JNICALL FN(utils_FramePipeline, name)(JNIEnv *env, jobject thiz) { \
        lock(); stmt; pthread_mutex_unlock(&mu); }

SETTER(nativeShowFace, S.show_face = 1)
SETTER(nativeHideFace, S.show_face = 0)
SETTER(disableConstraints, S.relaxed = 1)
SETTER(enableConstraints, S.relaxed = 0)
SETTER(nativeResetExposure, reset_calibration())
SETTER(nativeStopMeasurement, S.measuring = 0; S.rec.n = 0)
SETTER(nativeStartTracker, S.running = 1)
SETTER(nativeStopTracker, S.running = 0)
SETTER(nativeTrackerDestroy, reset_all())

JNIEXPORT void JNICALL FN(utils_FramePipeline, enableCheckConstraints)(JNIEnv *env, jobject thiz, jboolean on) {
    lock();
    if (on && !S.check) S.last_st = S.last_rs = -1;   /* say the status again once re-enabled */
    S.check = on != JNI_FALSE;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL FN(utils_FramePipeline, nativeStartMeasurement)(JNIEnv *env, jobject thiz, jstring gender, jstring age, jstring weight, jstring height) {
    const char *keys[4] = {"gender", "age", "weight", "height"};
    jstring vals[4] = {gender, age, weight, height};
    buf_t m = {0};
    buf_str(&m, "{");
    for (int i = 0; i < 4; i++) {
        const char *v = vals[i] ? (*env)->GetStringUTFChars(env, vals[i], NULL) : NULL;
        buf_str(&m, i ? ",\"" : "\"");
        buf_str(&m, keys[i]);
        buf_str(&m, "\":");
        if (!v || !buf_json_str(&m, (const unsigned char *) v, strlen(v))) buf_str(&m, "\"\"");
        if (v) (*env)->ReleaseStringUTFChars(env, vals[i], v);
    }
    buf_str(&m, "}");
    lock();
    snprintf(S.meta, sizeof S.meta, "%.*s", (int) m.n, m.p ? (char *) m.p : "{}");
    S.measuring = 1; S.started = 0; S.order = 0; S.rec.n = 0; S.noface = 0;
    pthread_mutex_unlock(&mu);
    free(m.p);
}

/* ---- Results decoder (protobuf wire format) ---- */

typedef struct { const unsigned char *p, *e; } rd_t;

static int rd_varint(rd_t *r, uint64_t *v) {
    uint64_t x = 0;
    for (int s = 0; r->p < r->e && s < 64; s += 7) {
        unsigned char c = *r->p++;
        x |= (uint64_t) (c & 0x7F) << s;
        if (!(c & 0x80)) { *v = x; return 1; }
    }
    return 0;
}

/* Reads one field: number, wire type, varint value or length-delimited body. 0 on bad input. */
static int rd_field(rd_t *r, int *num, int *wt, uint64_t *v, rd_t *body) {
    uint64_t tag, len;
    if (!rd_varint(r, &tag) || (tag >> 3) == 0 || (tag >> 3) > 0x1FFFFFFF) return 0;
    *num = (int) (tag >> 3); *wt = (int) (tag & 7);
    switch (*wt) {
    case 0: return rd_varint(r, v);
    case 1: case 5: len = *wt == 1 ? 8 : 4; break;
    case 2: if (!rd_varint(r, &len)) return 0; break;
    default: return 0;
    }
    if (len > (uint64_t) (r->e - r->p)) return 0;
    body->p = r->p; body->e = r->p + len;
    r->p += len;
    return 1;
}

static void buf_int(buf_t *b, long long v) { char t[24]; snprintf(t, sizeof t, "%lld", v); buf_str(b, t); }

static int32_t zigzag(uint64_t v) { uint32_t u = (uint32_t) v; return (int32_t) ((u >> 1) ^ (0u - (u & 1))); }

/* Channel { repeated sint32 Data = 1 [packed]; string Channel = 2; } */
static int decode_channel(buf_t *out, rd_t r) {
    rd_t body, name = {NULL, NULL};
    uint64_t v;
    int num, wt, first = 1;
    buf_str(out, "{\"Data\":[");
    while (r.p < r.e) {
        if (!rd_field(&r, &num, &wt, &v, &body)) return 0;
        if (num == 1 && wt == 0) { buf_str(out, first ? "" : ","); buf_int(out, zigzag(v)); first = 0; }
        else if (num == 1 && wt == 2) {
            while (body.p < body.e) {
                if (!rd_varint(&body, &v)) return 0;
                buf_str(out, first ? "" : ","); buf_int(out, zigzag(v)); first = 0;
            }
        } else if (num == 2 && wt == 2) name = body;
    }
    buf_str(out, "]");
    if (name.p && name.e > name.p) {
        buf_str(out, ",\"Channel\":");
        if (!buf_json_str(out, name.p, name.e - name.p)) return 0;
    }
    buf_str(out, "}");
    return 1;
}

static char *decode_results(const unsigned char *p, size_t n) {
    rd_t r = {p, p + n}, body, str[4] = {{NULL, NULL}};
    rd_t (*ch)[2] = NULL;            /* map entries: key, value */
    size_t nch = 0;
    uint64_t v, mult = 0;
    int num, wt, ok = 1;
    buf_t out = {0};
    while (ok && r.p < r.e) {
        if (!(ok = rd_field(&r, &num, &wt, &v, &body))) break;
        if (num >= 1 && num <= 3 && wt == 2) str[num] = body;
        else if (num == 4 && wt == 0) mult = (uint32_t) v;
        else if (num == 5 && wt == 2) {
            rd_t key = {body.p, body.p}, val = {body.p, body.p}, f;
            while (ok && body.p < body.e) {
                if (!(ok = rd_field(&body, &num, &wt, &v, &f))) break;
                if (num == 1 && wt == 2) key = f;
                else if (num == 2 && wt == 2) val = f;
            }
            size_t i = 0;            /* a repeated key replaces the earlier entry */
            while (i < nch && !((size_t) (ch[i][0].e - ch[i][0].p) == (size_t) (key.e - key.p)
                                && !memcmp(ch[i][0].p, key.p, key.e - key.p))) i++;
            if (i == nch) {
                void *t = realloc(ch, (nch + 1) * sizeof *ch);
                if (!t) { ok = 0; break; }
                ch = t; nch++;
            }
            ch[i][0] = key; ch[i][1] = val;
        }
    }
    const char *names[4] = {NULL, "MeasurementID", "MeasurementDataID", "MeasurementResultID"};
    for (int i = 1; ok && i <= 3; i++) {
        buf_str(&out, i == 1 ? "{\"" : ",\"");
        buf_str(&out, names[i]);
        buf_str(&out, "\":");
        ok = buf_json_str(&out, str[i].p ? str[i].p : (const unsigned char *) "", str[i].e - str[i].p);
    }
    if (ok) { buf_str(&out, ",\"Multiplier\":"); buf_int(&out, (long long) mult); buf_str(&out, ",\"Channels\":{"); }
    for (size_t i = 0; ok && i < nch; i++) {
        if (i) buf_str(&out, ",");
        ok = buf_json_str(&out, ch[i][0].p, ch[i][0].e - ch[i][0].p);
        buf_str(&out, ":");
        ok = ok && decode_channel(&out, ch[i][1]);
    }
    buf_str(&out, "}}");
    buf_add(&out, "", 1);
    free(ch);
    if (!ok || !out.p || out.p[out.n - 1] != 0) { free(out.p); return NULL; }
    return (char *) out.p;
}

static jstring decode_java(JNIEnv *env, jbyteArray data) {
    if (!data) return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    unsigned char *b = malloc(n ? n : 1);
    if (!b) return NULL;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) b);
    char *json = decode_results(b, n);
    free(b);
    jstring s = json ? (*env)->NewStringUTF(env, json) : NULL;
    free(json);
    return s;
}

JNIEXPORT jstring JNICALL FN(utils_FramePipeline, nativeDecodeResults)(JNIEnv *env, jobject thiz, jbyteArray data) {
    return decode_java(env, data);
}

JNIEXPORT jstring JNICALL FN(activities_ResultsProgressActivity, nativeDecodeResults)(JNIEnv *env, jobject thiz, jbyteArray data) {
    return decode_java(env, data);
}

/* ---- TrackerActivity ---- */

JNIEXPORT void JNICALL FN(activities_TrackerActivity, nativeTrackerInit)(JNIEnv *env, jobject thiz, jstring model, jstring lua) {
    jstring files[2] = {model, lua};
    lock();
    reset_all();
    pthread_mutex_unlock(&mu);
    for (int i = 0; i < 2; i++) {
        const char *f = files[i] ? (*env)->GetStringUTFChars(env, files[i], NULL) : NULL;
        if (f && access(f, R_OK) != 0) fprintf(stderr, "native-lib: %s not found, continuing\n", f);
        if (f) (*env)->ReleaseStringUTFChars(env, files[i], f);
    }
}

JNIEXPORT void JNICALL FN(activities_TrackerActivity, nativeResetConstraints)(JNIEnv *env, jobject thiz) {
    lock();
    S.last_st = S.last_rs = -1;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL FN(activities_TrackerActivity, nativeSetGyroscopeRotation)(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat z) {
    lock();
    S.gyro = sqrtf(x * x + y * y + z * z);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jdouble JNICALL FN(activities_TrackerActivity, nativeGetChunkDuration)(JNIEnv *env, jobject thiz) {
    return CHUNKS * (CHUNK_NS / 1e9);
}

/* ---- TrackerCamera2 ---- */

JNIEXPORT void JNICALL FN(utils_TrackerCamera2, nativeSetCameraParameters)(JNIEnv *env, jobject thiz, jint w, jint h, jint facing, jint angle, jboolean hLevel) {
    lock();
    if (w > 0 && h > 0) { S.w = w; S.h = h; }
    S.angle = ((angle % 360) + 360) % 360;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL FN(utils_TrackerCamera2, nativeSetExposureParameters)(JNIEnv *env, jobject thiz, jint minIso, jint maxIso, jdouble a, jdouble b) {
    lock();
    if (minIso > 0 && maxIso >= minIso) { S.min_iso = minIso; S.max_iso = maxIso; }
    if (a > 0 && b > 0) { S.min_exp = 1e9 / (a > b ? a : b); S.max_exp = 1e9 / (a > b ? b : a); }
    pthread_mutex_unlock(&mu);
}

/* ---- GL renderer: nothing is drawn by this stand-in ---- */

JNIEXPORT void JNICALL FN(views_TrackerGLSurfaceView_00024TrackerRenderer, nativeOnSurfaceCreated)(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL FN(views_TrackerGLSurfaceView_00024TrackerRenderer, nativeOnSurfaceChanged)(JNIEnv *env, jobject thiz, jint w, jint h) {}

JNIEXPORT jboolean JNICALL FN(views_TrackerGLSurfaceView_00024TrackerRenderer, nativeOnDrawFrame)(JNIEnv *env, jobject thiz, jint w, jint h) {
    return JNI_TRUE;
}
