/*
 * i3sp_compare: FingerPrint.compareTwo matches the key points of two fingerprints.
 * Each print is first brought into a common frame in which its three reference points lie at
 * (0,0), (1,0) and (0,1). Each key point (its circle, from the square p1..p4 around it, seen in
 * that frame as the box around the circle's image, and its fill) is then paired with its nearest
 * key point of the other print when the pair is each other's best,
 * close enough (MAXDIST, squared, relative to the largest reference distance), clearly better than
 * the second best (RELDIST), and alike in area (AREASIZERATIO), angle (MAXANGLE, degrees), side
 * ratio (ANGLESSIZERATIO) and fill (MAXFILLDIFF).
 * pairs receives the index in the first print in its first half and the index in the second print
 * in its second half, -1 after the last pair. The score is lower for a better match; 1e9 means no
 * match at all.
 * The launcher's Updates loads this library too, so its getUAC (always 0 here) is here as well.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define NO_MATCH 1000000000.0

typedef struct { double x, y, area, angle, ratio, fill; } Kp;

static int normalise(const double *refs, const double *ip, int nr, Kp *out)
{
    double ax = refs[2] - refs[0], ay = refs[3] - refs[1], bx = refs[4] - refs[0], by = refs[5] - refs[1];
    double det = ax * by - ay * bx;
    if (fabs(det) < 1e-9) return 0;
    for (int i = 0; i < nr; i++) {
        /* the square's circle (centre, radius) taken into the frame, where its extent is the box
           around its image with sides along the frame's axes: alike however the photo is turned */
        double dx = (ip[9*i] + ip[9*i + 4]) / 2 - refs[0], dy = (ip[9*i + 1] + ip[9*i + 5]) / 2 - refs[1];
        double r = hypot(ip[9*i + 2] - ip[9*i], ip[9*i + 3] - ip[9*i + 1]) / 2;
        double cx = (by * dx - bx * dy) / det, cy = (-ay * dx + ax * dy) / det;
        double ex = r * hypot(by, bx) / fabs(det), ey = r * hypot(ay, ax) / fabs(det);
        double px[4] = { cx - ex, cx + ex, cx + ex, cx - ex }, py[4] = { cy - ey, cy - ey, cy + ey, cy + ey };
        Kp *q = out + i;
        q->x = (px[0] + px[1] + px[2] + px[3]) / 4;
        q->y = (py[0] + py[1] + py[2] + py[3]) / 4;
        q->area = 0;
        for (int k = 0; k < 4; k++) q->area += px[k] * py[(k + 1) % 4] - px[(k + 1) % 4] * py[k];
        q->area = fabs(q->area) / 2;
        double a = hypot(px[1] - px[0], py[1] - py[0]), b = hypot(px[3] - px[0], py[3] - py[0]);
        q->angle = atan2(py[1] - py[0], px[1] - px[0]) * 180 / M_PI;
        q->ratio = b > 0 ? a / b : 0;
        q->fill = ip[9*i + 8];
    }
    return 1;
}

static double rel(double a, double b)
{
    return a < b ? (b > 0 ? a / b : 1) : (a > 0 ? b / a : 1);
}

/* index of the best partner of p among q[0..n-1], or -1; *d2 gets its squared relative distance */
static int best(const Kp *p, const Kp *q, int n, double MAXDIST, double RELDIST, double AREASIZERATIO,
                double MAXANGLE, double ANGLESSIZERATIO, double MAXFILLDIFF, double *d2)
{
    int bi = -1;
    double b1 = 1e30, b2 = 1e30;
    for (int j = 0; j < n; j++) {
        double d = ((p->x - q[j].x) * (p->x - q[j].x) + (p->y - q[j].y) * (p->y - q[j].y)) / 2.0;
        if (d > MAXDIST) continue;
        double dang = fabs(p->angle - q[j].angle);
        if (dang > 180) dang = 360 - dang;
        if (rel(p->area, q[j].area) < AREASIZERATIO || dang > MAXANGLE || rel(p->ratio, q[j].ratio) < ANGLESSIZERATIO
            || fabs(p->fill - q[j].fill) > MAXFILLDIFF) continue;
        if (d < b1) { b2 = b1; b1 = d; bi = j; }
        else if (d < b2) b2 = d;
    }
    if (bi >= 0 && b2 < 1e30 && b2 / (b1 + 1e-12) < RELDIST) bi = -1;
    *d2 = b1;
    return bi;
}

JNIEXPORT jdouble JNICALL Java_FingerPrint_compareTwo(JNIEnv *env, jclass cls, jint N, jdouble MAXDIST,
        jdouble RELDIST, jdouble AREASIZERATIO, jdouble MAXANGLE, jdouble ANGLESSIZERATIO, jdouble MAXFILLDIFF,
        jdoubleArray refs0A, jint nr0, jdoubleArray ip0A, jdoubleArray refs1A, jint nr1, jdoubleArray ip1A,
        jintArray pairsA)
{
    int len = (*env)->GetArrayLength(env, pairsA), half = len / 2;
    jint *pairs = (*env)->GetIntArrayElements(env, pairsA, NULL);
    for (int i = 0; i < len; i++) pairs[i] = -1;
    double score = NO_MATCH;
    if (nr0 > 0 && nr1 > 0) {
        jdouble *r0 = (*env)->GetDoubleArrayElements(env, refs0A, NULL), *r1 = (*env)->GetDoubleArrayElements(env, refs1A, NULL);
        jdouble *p0 = (*env)->GetDoubleArrayElements(env, ip0A, NULL), *p1 = (*env)->GetDoubleArrayElements(env, ip1A, NULL);
        Kp *k0 = malloc(sizeof(Kp) * nr0), *k1 = malloc(sizeof(Kp) * nr1);
        if (normalise(r0, p0, nr0, k0) && normalise(r1, p1, nr1, k1)) {
            int np = 0;
            double sum = 0, d, e;
            for (int i = 0; i < nr0 && np < half; i++) {
                int j = best(k0 + i, k1, nr1, MAXDIST, RELDIST, AREASIZERATIO, MAXANGLE, ANGLESSIZERATIO, MAXFILLDIFF, &d);
                if (j < 0 || best(k1 + j, k0, nr0, MAXDIST, 1.0, AREASIZERATIO, MAXANGLE, ANGLESSIZERATIO, MAXFILLDIFF, &e) != i)
                    continue;
                pairs[np] = i;
                pairs[half + np] = j;
                sum += sqrt(d);
                np++;
            }
            if (np > 0) {
                double cover = (nr0 + nr1) / (2.0 * np);
                score = 100.0 * (sum / np + 0.005) * cover * cover;
            }
        }
        free(k0); free(k1);
        (*env)->ReleaseDoubleArrayElements(env, refs0A, r0, JNI_ABORT);
        (*env)->ReleaseDoubleArrayElements(env, refs1A, r1, JNI_ABORT);
        (*env)->ReleaseDoubleArrayElements(env, ip0A, p0, JNI_ABORT);
        (*env)->ReleaseDoubleArrayElements(env, ip1A, p1, JNI_ABORT);
    }
    (*env)->ReleaseIntArrayElements(env, pairsA, pairs, 0);
    return score;
}

JNIEXPORT jint JNICALL Java_Updates_getUAC(JNIEnv *env, jobject clsOrObj)
{
    return 0;
}
