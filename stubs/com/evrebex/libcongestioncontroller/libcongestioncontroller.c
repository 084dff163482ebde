// Stand-in for the maker's native liblibcongestioncontroller.so behind CongestionController.kt.
#include <jni.h>
#include <stdio.h>
#include <time.h>

#define FN(name) Java_com_evrebex_libcongestioncontroller_CongestionController_##name
#define PKG "com/evrebex/libcongestioncontroller/model/"

static const char *STATUS[] = {"Unknown", "Excellent", "Good", "Poor"};
static jobject callback;
static int status;
static double srtt;
static jlong bitrate, minKbps = 100, maxKbps = 20000, lastChange, minDelay, queueDelay;
static jint minChangeMs = 1000, sendMs;
static int haveDelay;

static jlong nowMs(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static jlong field(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "J"));
}

static jlong clamp(jlong kbps) {
    return kbps < minKbps ? minKbps : kbps > maxKbps ? maxKbps : kbps;
}

JNIEXPORT void JNICALL FN(resetNetworkMonitor)(JNIEnv *env, jobject self) {
    if (callback) (*env)->DeleteGlobalRef(env, callback);
    callback = NULL;
    status = 0;
    srtt = 0;
}

JNIEXPORT void JNICALL FN(initialNetworkMonitor)(JNIEnv *env, jobject self, jobject cb) {
    FN(resetNetworkMonitor)(env, self);
    callback = (*env)->NewGlobalRef(env, cb);
}

// Smooths the round trip time of each exchange; a change of quality level goes to the callback.
JNIEXPORT void JNICALL FN(updateNetworkMonitor)(JNIEnv *env, jobject self, jobject packet) {
    jlong rtt = field(env, packet, "receiveTimeMs") - field(env, packet, "sendTimeMs");
    if (rtt < 0) return;
    srtt = srtt > 0 ? 0.8 * srtt + 0.2 * rtt : rtt;
    int level = srtt < 50 ? 1 : srtt < 150 ? 2 : 3;
    if (level == status || !callback) return;
    status = level;
    jclass statusClass = (*env)->FindClass(env, PKG "TrafficNetworkStatus");
    jobject value = (*env)->GetStaticObjectField(env, statusClass,
            (*env)->GetStaticFieldID(env, statusClass, STATUS[level], "L" PKG "TrafficNetworkStatus;"));
    jclass infoClass = (*env)->FindClass(env, PKG "TrafficInfo");
    jobject info = (*env)->NewObject(env, infoClass,
            (*env)->GetMethodID(env, infoClass, "<init>", "(L" PKG "TrafficNetworkStatus;J)V"), value, (jlong) srtt);
    jmethodID onChanged = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onNetworkChanged",
            "(L" PKG "TrafficInfo;)V");
    (*env)->CallVoidMethod(env, callback, onChanged, info);
}

JNIEXPORT void JNICALL FN(setMinBitrate)(JNIEnv *env, jobject self, jlong kbps) { minKbps = kbps; }

JNIEXPORT void JNICALL FN(setMaxBitrate)(JNIEnv *env, jobject self, jlong kbps) { maxKbps = kbps; }

JNIEXPORT void JNICALL FN(setMinBitrateChangedMs)(JNIEnv *env, jobject self, jint ms) { minChangeMs = ms; }

JNIEXPORT void JNICALL FN(resetDelayBasedBwe)(JNIEnv *env, jobject self) {
    haveDelay = 0;
    queueDelay = 0;
    sendMs = 0;
    lastChange = 0;
}

JNIEXPORT jint JNICALL FN(initDelayBasedBwe)(JNIEnv *env, jobject self, jlong kbps) {
    FN(resetDelayBasedBwe)(env, self);
    bitrate = clamp(kbps);
    return 0;
}

// Queueing delay = one-way delay above the smallest seen (the clock offset cancels out). Over 50 ms
// the bitrate drops by 15 %, under 10 ms it grows by 5 %, at most once per minChangeMs.
JNIEXPORT void JNICALL FN(incomingPacketFeedbackVector)(JNIEnv *env, jobject self, jobject pkg) {
    jlong send = field(env, pkg, "sendTimeMs");
    jlong delay = field(env, pkg, "arrivalTimeMs") - send;
    if (!haveDelay || delay < minDelay) minDelay = delay;
    haveDelay = 1;
    queueDelay = delay - minDelay;
    sendMs = (jint) send;
    jlong now = nowMs();
    if (lastChange && now - lastChange < minChangeMs) return;
    if (queueDelay > 50) bitrate = clamp(bitrate * 85 / 100);
    else if (queueDelay < 10) bitrate = clamp(bitrate * 105 / 100);
    else return;
    lastChange = now;
}

JNIEXPORT jlong JNICALL FN(getNewBitrateKbps)(JNIEnv *env, jobject self) { return bitrate; }

// Frames are worth dropping once the queue holds more than 200 ms.
JNIEXPORT jint JNICALL FN(dropFrameMs)(JNIEnv *env, jobject self) { return queueDelay > 200 ? (jint) queueDelay : 0; }

JNIEXPORT jint JNICALL FN(ctcpPackageSendMs)(JNIEnv *env, jobject self) { return sendMs; }

JNIEXPORT jstring JNICALL FN(getDebugLog)(JNIEnv *env, jobject self) {
    char text[160];
    snprintf(text, sizeof text, "bitrate=%lldkbps [%lld,%lld] queue=%lldms rtt=%.0fms status=%s",
            (long long) bitrate, (long long) minKbps, (long long) maxKbps, (long long) queueDelay, srtt, STATUS[status]);
    return (*env)->NewStringUTF(env, text);
}

// Start of the cast to its first frame: the client's wait (startCast..receiveResponse) less the
// one-way trip back, taken as half of what the receiver's handling (commandReceive..firstFrame)
// leaves unexplained. The two clocks are never compared.
JNIEXPORT jint JNICALL FN(calculateCastTimeMs)(JNIEnv *env, jobject self, jlong startCast, jlong commandReceive,
        jlong firstFrame, jlong receiveResponse) {
    return (jint) (((receiveResponse - startCast) + (firstFrame - commandReceive)) / 2);
}

JNIEXPORT jstring JNICALL FN(stringFromJNI)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "libcongestioncontroller");
}
