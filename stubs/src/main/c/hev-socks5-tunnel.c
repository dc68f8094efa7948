/*
 * Stand-in for the hev-socks5-tunnel native library (JNI of hev.htproxy.TProxyService), which no
 * registry serves. It reads the config file it is given and the tun descriptor on a worker
 * thread, counting the packets and bytes that come out of the tun, until it is stopped.
 */
#include <jni.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <unistd.h>

static pthread_t worker;
static volatile int running;
static int tun_fd = -1;
static long long stats[4]; /* tx packets, tx bytes, rx packets, rx bytes */

static void *read_tun(void *unused) {
    char buffer[65536];
    while (running) {
        struct pollfd pfd = {tun_fd, POLLIN, 0};
        if (poll(&pfd, 1, 100) <= 0) continue;
        if (pfd.revents & (POLLHUP | POLLERR | POLLNVAL)) break;
        ssize_t n = read(tun_fd, buffer, sizeof buffer);
        if (n < 0) break;
        if (n == 0) { /* a file-backed tun at its end: wait for more */
            usleep(10000);
            continue;
        }
        stats[0]++;
        stats[1] += n;
    }
    return unused;
}

JNIEXPORT void JNICALL Java_hev_htproxy_TProxyService_TProxyStartService(JNIEnv *env, jobject self, jstring config_path, jint fd) {
    const char *path = (*env)->GetStringUTFChars(env, config_path, NULL);
    FILE *config = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, config_path, path);
    if (config == NULL || running) {
        if (config) fclose(config);
        return;
    }
    fclose(config);
    tun_fd = fd;
    stats[0] = stats[1] = stats[2] = stats[3] = 0;
    running = 1;
    pthread_create(&worker, NULL, read_tun, NULL);
}

JNIEXPORT void JNICALL Java_hev_htproxy_TProxyService_TProxyStopService(JNIEnv *env, jobject self) {
    if (!running) return;
    running = 0;
    pthread_join(worker, NULL);
}

JNIEXPORT jlongArray JNICALL Java_hev_htproxy_TProxyService_TProxyGetStats(JNIEnv *env, jobject self) {
    jlongArray result = (*env)->NewLongArray(env, 4);
    jlong values[4] = {stats[0], stats[1], stats[2], stats[3]};
    (*env)->SetLongArrayRegion(env, result, 0, 4, values);
    return result;
}
