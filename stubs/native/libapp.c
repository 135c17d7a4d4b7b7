/*
 * Stand-in for libapp, the app's native VPN engine (System.loadLibrary("app") in
 * vpn.core.fastezvpn.VpnHandlers), which cannot be had here. It does the engine's visible work over
 * plain UDP: sendPing measures real round trips to the VPN servers, connect holds a session with one
 * server until disconnect, getStat counts the session's bytes. It routes no traffic.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdatomic.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/socket.h>

static atomic_long session;            /* bumped by each connect and by disconnect */
static atomic_llong sent, received;    /* bytes of the current session */

static long long now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* A UDP socket connected to host:port, or -1. */
static int udp_to(const char *host, int port) {
    struct addrinfo hints = {0}, *res;
    char service[16];
    hints.ai_socktype = SOCK_DGRAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    int fd = socket(res->ai_family, SOCK_DGRAM, 0);
    if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) { close(fd); fd = -1; }
    freeaddrinfo(res);
    return fd;
}

/* Each server gets one datagram with its key on the first port; its echo gives the delay in whole
 * milliseconds rounded up, -1 when none comes within timeout seconds. */
JNIEXPORT void JNICALL Java_vpn_core_fastezvpn_VpnHandlers_sendPing(JNIEnv *env, jobject self, jint timeout,
        jobjectArray ips, jobjectArray keys, jintArray ports, jintArray delays) {
    int n = (*env)->GetArrayLength(env, ips);
    if (n <= 0 || (*env)->GetArrayLength(env, ports) <= 0) return;
    jint port;
    (*env)->GetIntArrayRegion(env, ports, 0, 1, &port);
    struct pollfd *fds = calloc(n, sizeof *fds);
    char **key = calloc(n, sizeof *key);
    jint *delay = calloc(n, sizeof *delay);
    long long *start = calloc(n, sizeof *start);
    for (int i = 0; i < n; i++) {
        jstring ip = (*env)->GetObjectArrayElement(env, ips, i);
        jstring k = (*env)->GetObjectArrayElement(env, keys, i);
        const char *s = ip ? (*env)->GetStringUTFChars(env, ip, NULL) : NULL;
        const char *ks = k ? (*env)->GetStringUTFChars(env, k, NULL) : "";
        key[i] = strdup(ks);
        fds[i].fd = s ? udp_to(s, port) : -1;
        fds[i].events = POLLIN;
        delay[i] = -1;
        if (s) (*env)->ReleaseStringUTFChars(env, ip, s);
        if (k) (*env)->ReleaseStringUTFChars(env, k, ks);
        (*env)->DeleteLocalRef(env, ip);
        (*env)->DeleteLocalRef(env, k);
        start[i] = now_ns();
        if (fds[i].fd >= 0 && send(fds[i].fd, key[i], strlen(key[i]), 0) < 0) { close(fds[i].fd); fds[i].fd = -1; }
    }
    long long end = now_ns() + timeout * 1000000000LL;
    for (;;) {
        int open = 0;
        for (int i = 0; i < n; i++) open += fds[i].fd >= 0;
        long long left = end - now_ns();
        if (!open || left <= 0 || poll(fds, n, (int) ((left + 999999) / 1000000)) <= 0) break;
        for (int i = 0; i < n; i++) {
            if (fds[i].fd < 0 || !fds[i].revents) continue;
            char buf[512];
            ssize_t got = recv(fds[i].fd, buf, sizeof buf, 0);
            if (got < 0 && errno == EAGAIN) continue;
            if (got == (ssize_t) strlen(key[i]) && memcmp(buf, key[i], got) == 0)
                delay[i] = (jint) ((now_ns() - start[i] + 999999) / 1000000);
            else if (got >= 0) continue;   /* not the echo: keep waiting */
            close(fds[i].fd);              /* answered, or refused (nothing listens there) */
            fds[i].fd = -1;
        }
    }
    for (int i = 0; i < n; i++) {
        if (fds[i].fd >= 0) close(fds[i].fd);
        free(key[i]);
    }
    (*env)->SetIntArrayRegion(env, delays, 0, n, delay);
    free(fds); free(key); free(delay); free(start);
}

/* Opens a UDP session with host on its first port, has Java protect the socket, sends the key of
 * the VpnHandlers' profile, repeats it each second and counts the bytes until disconnect. */
JNIEXPORT void JNICALL Java_vpn_core_fastezvpn_VpnHandlers_connect(JNIEnv *env, jobject self, jint verbose,
        jstring host, jintArray ports, jintArray jniMethods, jlong send_cache_total, jlong send_cache_item,
        jstring tls_host, jboolean insecure, jint dnsStrategy) {
    long me = atomic_fetch_add(&session, 1) + 1;
    atomic_store(&sent, 0);
    atomic_store(&received, 0);
    if (host == NULL || ports == NULL || (*env)->GetArrayLength(env, ports) <= 0) return;
    jint port;
    (*env)->GetIntArrayRegion(env, ports, 0, 1, &port);
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    int fd = udp_to(h, port);
    (*env)->ReleaseStringUTFChars(env, host, h);
    if (fd < 0) return;

    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "protectFd", "(I)V"), fd);
    if ((*env)->ExceptionCheck(env)) { close(fd); return; }
    jobject profile = (*env)->GetObjectField(env, self,
            (*env)->GetFieldID(env, cls, "vpnProfile", "Lapp/vpn/model/VpnProfile;"));
    char key[256] = "";
    if (profile != NULL) {
        jstring k = (*env)->GetObjectField(env, profile,
                (*env)->GetFieldID(env, (*env)->GetObjectClass(env, profile), "key", "Ljava/lang/String;"));
        if (k != NULL) {
            const char *ks = (*env)->GetStringUTFChars(env, k, NULL);
            snprintf(key, sizeof key, "%s", ks);
            (*env)->ReleaseStringUTFChars(env, k, ks);
        }
    }
    if ((*env)->ExceptionCheck(env)) { close(fd); return; }

    long long next = 0;
    while (atomic_load(&session) == me) {
        if (now_ns() >= next) {
            if (send(fd, key, strlen(key), 0) >= 0) atomic_fetch_add(&sent, (long long) strlen(key));
            next = now_ns() + 1000000000LL;
        }
        struct pollfd p = {fd, POLLIN, 0};
        if (poll(&p, 1, 100) > 0) {
            char buf[2048];
            ssize_t got = recv(fd, buf, sizeof buf, 0);
            if (got > 0) atomic_fetch_add(&received, got);
        }
    }
    close(fd);
}

JNIEXPORT void JNICALL Java_vpn_core_fastezvpn_VpnHandlers_disconnect(JNIEnv *env, jobject self) {
    atomic_fetch_add(&session, 1);
}

/* {bytes sent, bytes received} of the current or last session. */
JNIEXPORT jlongArray JNICALL Java_vpn_core_fastezvpn_VpnHandlers_getStat(JNIEnv *env, jobject self) {
    jlong stat[2] = {atomic_load(&sent), atomic_load(&received)};
    jlongArray out = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, out, 0, 2, stat);
    return out;
}
