package com.norvitix.snap.activity.photos.filter.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A tone curve through knots (x in, y out, both 0..1), drawn as a natural cubic spline. A curve
 * without knots leaves values as they are.
 */
public class Curve {
    private final ArrayList<float[]> knots = new ArrayList<float[]>();

    public void addKnot(float x, float y) {
        knots.add(new float[]{x, y});
    }

    /**
     * The curve as a 256-entry table of output levels 0..255.
     */
    public int[] toTable() {
        int[] table = new int[256];
        if (knots.size() < 2) {
            for (int i = 0; i < 256; i++) {
                table[i] = knots.isEmpty() ? i : clamp(Math.round(knots.get(0)[1] * 255f));
            }
            return table;
        }
        ArrayList<float[]> k = new ArrayList<float[]>(knots);
        Collections.sort(k, new Comparator<float[]>() {
            @Override
            public int compare(float[] a, float[] b) {
                return Float.compare(a[0], b[0]);
            }
        });
        int n = k.size();
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = k.get(i)[0];
            y[i] = k.get(i)[1];
        }
        double[] m = secondDerivatives(x, y);
        for (int i = 0; i < 256; i++) {
            double t = i / 255.0;
            double v;
            if (t <= x[0]) {
                v = y[0];
            } else if (t >= x[n - 1]) {
                v = y[n - 1];
            } else {
                int j = 0;
                while (t > x[j + 1]) {
                    j++;
                }
                double h = x[j + 1] - x[j];
                if (h <= 0) {
                    v = y[j + 1];
                } else {
                    double a = (x[j + 1] - t) / h;
                    double b = (t - x[j]) / h;
                    v = a * y[j] + b * y[j + 1] + ((a * a * a - a) * m[j] + (b * b * b - b) * m[j + 1]) * h * h / 6.0;
                }
            }
            table[i] = clamp((int) Math.round(v * 255.0));
        }
        return table;
    }

    /** Second derivatives of the natural spline at the knots (zero at both ends). */
    private static double[] secondDerivatives(double[] x, double[] y) {
        int n = x.length;
        double[] m = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double h0 = x[i] - x[i - 1];
            double h1 = x[i + 1] - x[i];
            if (h0 <= 0 || h1 <= 0) {
                continue;
            }
            double sig = h0 / (x[i + 1] - x[i - 1]);
            double p = sig * m[i - 1] + 2.0;
            m[i] = (sig - 1.0) / p;
            u[i] = (y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0;
            u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        for (int i = n - 2; i >= 0; i--) {
            m[i] = m[i] * m[i + 1] + u[i];
        }
        return m;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
