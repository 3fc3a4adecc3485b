/*
 * Stand-in for the engine SDK's native library libEngineManager.so (the AV, root-check and update
 * engines, the native logger and the error-report sender), which cannot be had. Built with the
 * machine's gcc by scripts/prepare-android.sh on x86 and Arm alike. Each native method of the
 * SDK's Java classes is forwarded to the static method of the same name in the Java stand-in
 * stubs/java/stubs/engine (AvEngineManager, RcEngineManager, UpEngineManager, NativeSupport),
 * which does the work from the arguments it is given.
 */
#include <jni.h>
#include <stddef.h>

static int target(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *c, jmethodID *m) {
    *c = (*env)->FindClass(env, cls);
    if (*c == NULL) return 0;
    *m = (*env)->GetStaticMethodID(env, *c, name, sig);
    return *m != NULL;
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_aa(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "aa", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_ab(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "ab", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_ac(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "ac", "(Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_ad(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "ad", "(Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_ae(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "ae", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_af(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "af", "([I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_j(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "j", "(ILjava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jstring JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_o(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "o", "()Ljava/lang/String;", &c, &m)) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_p(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "p", "(ILjava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_q(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "q", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_s(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "s", "(ILjava/util/TreeMap;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_sa(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "sa", "(Ljava/lang/Object;Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_t(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "t", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_u(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "u", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_v(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "v", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_w(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "w", "(Ljava/lang/Object;Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_x(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "x", "(Ljava/lang/Object;Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_y(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "y", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_antivirus_EngineManagerWrapper_z(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/AvEngineManager", "z", "(Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_ah(JNIEnv *env, jobject self, jint a0, jobject a1, jobject a2) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "ah", "(ILjava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_an(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "an", "(Ljava/lang/Object;Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_ap(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "ap", "(Ljava/lang/Object;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_aq(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "aq", "(Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_ar(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "ar", "(Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_as(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "as", "(Ljava/lang/Object;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_at(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "at", "(Ljava/lang/Object;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_au(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "au", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_av(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "av", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_aw(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "aw", "(Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_ax(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "ax", "(Ljava/lang/Object;Ljava/util/HashMap;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_j(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "j", "(ILjava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jstring JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_o(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "o", "()Ljava/lang/String;", &c, &m)) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_q(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "q", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_s(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "s", "(ILjava/util/TreeMap;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_t(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "t", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_u(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "u", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_rc_EngineManagerWrapper_v(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/RcEngineManager", "v", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bv(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bv", "(Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_j(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "j", "(ILjava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bj(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bj", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_p(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "p", "(ILjava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bg(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bg", "([Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bw(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bw", "(Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_by(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "by", "(Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bm(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bm", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bo(JNIEnv *env, jobject self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bo", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_q(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "q", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_u(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "u", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_t(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "t", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_s(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "s", "(ILjava/util/TreeMap;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_ro(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "ro", "(Ljava/lang/String;Ljava/lang/StringBuffer;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bk(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bk", "(Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_be(JNIEnv *env, jobject self, jobject a0, jint a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "be", "(Ljava/lang/String;I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bf(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bf", "(Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bt(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bt", "(Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_v(JNIEnv *env, jobject self, jint a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "v", "(I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bi(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bi", "(Ljava/lang/Object;Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bh(JNIEnv *env, jobject self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bh", "(Ljava/lang/Object;Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_bn(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "bn", "(Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jbyteArray JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_dscc(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "dscc", "(Ljava/lang/String;)[B", &c, &m)) return NULL;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_wo(JNIEnv *env, jobject self, jint a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "wo", "(ILjava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jstring JNICALL Java_com_telsarix_enginesdk_up_EngineManagerWrapper_o(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/UpEngineManager", "o", "()Ljava/lang/String;", &c, &m)) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_SDKLogger_ay(JNIEnv *env, jclass self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "ay", "(Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_SDKLogger_b(JNIEnv *env, jclass self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "b", "(Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_SDKLogger_c(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "c", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_SDKLogger_d(JNIEnv *env, jclass self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "d", "(Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_SDKLogger_e(JNIEnv *env, jclass self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "e", "(Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_SDKLogger_f(JNIEnv *env, jclass self, jobject a0, jobject a1) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "f", "(Ljava/lang/String;Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_SDKLogger_g(JNIEnv *env, jclass self, jobject a0, jobject a1, jobject a2, jint a3) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "g", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_AHLOHAClient_bp(JNIEnv *env, jclass self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "bp", "(Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_AHLOHAClient_br(JNIEnv *env, jclass self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "br", "(Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_AHLOHAClient_bq(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "bq", "()I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_telsarix_enginesdk_AttachmentMaker_a(JNIEnv *env, jobject self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "a", "(Ljava/lang/String;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}

JNIEXPORT jint JNICALL Java_engine_watchdog_ZygoteWarmup_zl(JNIEnv *env, jclass self, jobject a0) {
    jclass c; jmethodID m;
    if (!target(env, "stubs/engine/NativeSupport", "zl", "(Ljava/lang/Object;)I", &c, &m)) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, a0);
}
