/*
 * I3SSurf: native part of I3SPanel.
 *  segment:          splits the pixels of the region's bounding box into pattern (foreground) and
 *                    background, learning from the pixels the user marked.
 *  calcSurfFeatures: finds the pattern elements (connected foreground areas) inside the region of
 *                    interest as key points, with 128 shape features each.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

/* mean colour of the 5x5 neighbourhood of (x,y) */
static void sample(const jint *rgb, int w, int h, int x, int y, double *c)
{
    int n = 0;
    c[0] = c[1] = c[2] = 0;
    for (int dy = -2; dy <= 2; dy++)
        for (int dx = -2; dx <= 2; dx++) {
            int xx = x + dx, yy = y + dy;
            if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
            jint p = rgb[yy * w + xx];
            c[0] += (p >> 16) & 255; c[1] += (p >> 8) & 255; c[2] += p & 255;
            n++;
        }
    if (n > 0) { c[0] /= n; c[1] /= n; c[2] /= n; }
}

static double nearest(const double *s, int n, double r, double g, double b)
{
    double best = 1e30;
    for (int i = 0; i < n; i++) {
        double d = (s[3*i] - r) * (s[3*i] - r) + (s[3*i+1] - g) * (s[3*i+1] - g) + (s[3*i+2] - b) * (s[3*i+2] - b);
        if (d < best) best = d;
    }
    return best;
}

JNIEXPORT jint JNICALL Java_I3SPanel_segment(JNIEnv *env, jobject self, jintArray rgbA, jint w, jint h,
        jintArray bgA, jint nbg, jintArray fgA, jint nfg, jbyteArray binA)
{
    if (w <= 0 || h <= 0 || nbg <= 0 || nfg <= 0) return -1;
    jint *rgb = (*env)->GetIntArrayElements(env, rgbA, NULL);
    jint *bg = (*env)->GetIntArrayElements(env, bgA, NULL);
    jint *fg = (*env)->GetIntArrayElements(env, fgA, NULL);
    jbyte *bin = (*env)->GetByteArrayElements(env, binA, NULL);
    double *sb = malloc(sizeof(double) * 3 * nbg), *sf = malloc(sizeof(double) * 3 * nfg);
    unsigned char *raw = malloc((size_t) w * h);
    int nb = 0, nf = 0;
    for (int i = 0; i < nbg; i++)
        if (bg[2*i] >= 0 && bg[2*i+1] >= 0 && bg[2*i] < w && bg[2*i+1] < h) sample(rgb, w, h, bg[2*i], bg[2*i+1], sb + 3 * nb++);
    for (int i = 0; i < nfg; i++)
        if (fg[2*i] >= 0 && fg[2*i+1] >= 0 && fg[2*i] < w && fg[2*i+1] < h) sample(rgb, w, h, fg[2*i], fg[2*i+1], sf + 3 * nf++);
    for (int i = 0; i < w * h; i++) {
        double r = (rgb[i] >> 16) & 255, g = (rgb[i] >> 8) & 255, b = rgb[i] & 255;
        raw[i] = (nf > 0 && (nb == 0 || nearest(sf, nf, r, g, b) < nearest(sb, nb, r, g, b))) ? 1 : 0;
    }
    /* 3x3 majority vote against single-pixel noise */
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int votes = 0, n = 0;
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int xx = x + dx, yy = y + dy;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    votes += raw[yy * w + xx]; n++;
                }
            bin[y * w + x] = (2 * votes > n) ? 1 : 0;
        }
    free(sb); free(sf); free(raw);
    (*env)->ReleaseIntArrayElements(env, rgbA, rgb, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, bgA, bg, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, fgA, fg, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, binA, bin, 0);
    return 0;
}

static int inside(const jfloat *px, const jfloat *py, int n, double x, double y)
{
    int c = 0;
    for (int i = 0, j = n - 1; i < n; j = i++)
        if (((py[i] > y) != (py[j] > y)) && (x < (py[j] == py[i] ? px[i] : (px[j] - px[i]) * (y - py[i]) / (py[j] - py[i]) + px[i])))
            c = !c;
    return c;
}

typedef struct { double area, sx, sy; } Blob;

static int byArea(const void *a, const void *b)
{
    double d = ((const Blob *) b)->area - ((const Blob *) a)->area;
    return d > 0 ? 1 : d < 0 ? -1 : 0;
}

#define NF 128

JNIEXPORT jint JNICALL Java_I3SPanel_calcSurfFeatures(JNIEnv *env, jobject self, jbyteArray binA, jint w, jint h,
        jint nrElements, jfloat warpsize, jfloat relKeypointDist, jfloatArray roixA, jfloatArray roiyA,
        jfloatArray keySizeA, jfloatArray keyxA, jfloatArray keyyA, jfloatArray featA)
{
    int npts = (*env)->GetArrayLength(env, roixA) - 1;
    int maxKeys = (*env)->GetArrayLength(env, keySizeA) - 1;
    int maxFeat = (*env)->GetArrayLength(env, featA) / NF;
    if (nrElements > maxKeys) nrElements = maxKeys;
    if (nrElements > maxFeat) nrElements = maxFeat;
    if (w <= 0 || h <= 0 || npts < 3 || nrElements <= 0) return 0;

    jbyte *bin = (*env)->GetByteArrayElements(env, binA, NULL);
    jfloat *rx = (*env)->GetFloatArrayElements(env, roixA, NULL);
    jfloat *ry = (*env)->GetFloatArrayElements(env, roiyA, NULL);
    jfloat *ks = (*env)->GetFloatArrayElements(env, keySizeA, NULL);
    jfloat *kx = (*env)->GetFloatArrayElements(env, keyxA, NULL);
    jfloat *ky = (*env)->GetFloatArrayElements(env, keyyA, NULL);
    jfloat *feat = (*env)->GetFloatArrayElements(env, featA, NULL);

    /* the largest distance in the region sets the scale of the warped region */
    double D = 0, roiArea = 0;
    for (int i = 0; i < npts; i++) {
        for (int j = i + 1; j < npts; j++) {
            double d = hypot(rx[i] - rx[j], ry[i] - ry[j]);
            if (d > D) D = d;
        }
        roiArea += rx[i] * ry[i + 1] - rx[i + 1] * ry[i];
    }
    roiArea = fabs(roiArea) / 2;
    if (D <= 0) D = w > h ? w : h;
    double scale = warpsize > 0 ? warpsize / D : 1;

    unsigned char *mask = calloc((size_t) w * h, 1);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            mask[y * w + x] = bin[y * w + x] != 0 && inside(rx, ry, npts, x + 0.5, y + 0.5);

    /* connected pattern areas (4-neighbourhood) */
    int *label = calloc((size_t) w * h, sizeof(int)), *stack = malloc(sizeof(int) * (size_t) w * h);
    int nb = 0, cap = 64;
    Blob *blobs = malloc(sizeof(Blob) * cap);
    for (int i = 0; i < w * h; i++) {
        if (!mask[i] || label[i]) continue;
        if (nb == cap) blobs = realloc(blobs, sizeof(Blob) * (cap *= 2));
        Blob b = { 0, 0, 0 };
        int sp = 0;
        stack[sp++] = i;
        label[i] = nb + 1;
        while (sp > 0) {
            int p = stack[--sp], x = p % w, y = p / w;
            b.area++; b.sx += x + 0.5; b.sy += y + 0.5;
            int nbrs[4] = { x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1 };
            for (int k = 0; k < 4; k++)
                if (nbrs[k] >= 0 && mask[nbrs[k]] && !label[nbrs[k]]) { label[nbrs[k]] = nb + 1; stack[sp++] = nbrs[k]; }
        }
        blobs[nb++] = b;
    }
    qsort(blobs, nb, sizeof(Blob), byArea);

    /* strongest (largest) elements first; none closer to a stronger one than relKeypointDist*D */
    double minDist = relKeypointDist * D;
    int n = 0;
    for (int i = 0; i < nb && n < nrElements; i++) {
        double area = blobs[i].area;
        if (area * scale * scale < 3 || area < 3 || (roiArea > 0 && area > 0.25 * roiArea)) continue;
        double cx = blobs[i].sx / area, cy = blobs[i].sy / area;
        int ok = 1;
        for (int j = 0; j < n && ok; j++)
            if (hypot(kx[j] - cx, ky[j] - cy) < minDist) ok = 0;
        if (!ok) continue;
        double r = sqrt(area / M_PI);
        kx[n] = (jfloat) cx; ky[n] = (jfloat) cy; ks[n] = (jfloat) (2 * r);
        /* shape features: pattern samples on 8 rings x 16 directions up to twice the radius;
           feature 0 is the fill of the key point's circle */
        jfloat *f = feat + (size_t) n * NF;
        for (int ring = 0; ring < 8; ring++)
            for (int a = 0; a < 16; a++) {
                double rr = 2 * r * (ring + 1) / 8.0, ang = a * M_PI / 8;
                int x = (int) floor(cx + rr * cos(ang)), y = (int) floor(cy + rr * sin(ang));
                f[ring * 16 + a] = (x >= 0 && y >= 0 && x < w && y < h) ? mask[y * w + x] : 0;
            }
        int in = 0, tot = 0;
        for (int y = (int) (cy - r); y <= (int) (cy + r); y++)
            for (int x = (int) (cx - r); x <= (int) (cx + r); x++) {
                if ((x + 0.5 - cx) * (x + 0.5 - cx) + (y + 0.5 - cy) * (y + 0.5 - cy) > r * r) continue;
                tot++;
                if (x >= 0 && y >= 0 && x < w && y < h && mask[y * w + x]) in++;
            }
        f[0] = tot > 0 ? (jfloat) in / tot : 0;
        n++;
    }
    ks[n] = -1; /* end of the key points */

    free(mask); free(label); free(stack); free(blobs);
    (*env)->ReleaseByteArrayElements(env, binA, bin, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, roixA, rx, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, roiyA, ry, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, keySizeA, ks, 0);
    (*env)->ReleaseFloatArrayElements(env, keyxA, kx, 0);
    (*env)->ReleaseFloatArrayElements(env, keyyA, ky, 0);
    (*env)->ReleaseFloatArrayElements(env, featA, feat, 0);
    return n;
}
