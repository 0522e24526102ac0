/*
 * Reduces a series of weight readings to one value. Most statistics first pass input through
 * nonZero, so only positive readings count and an empty result gives 0.0. The two loop filters
 * repeatedly keep readings within one standard deviation of a centre, either the mean or the
 * median. histoFilter counts readings into bins with histogram, picks the fullest bin via argmax,
 * and averages the readings in it.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 提供一些称重的算法
 */

public class WeightAlgorithm {


    /**
     * Smallest value nonZero keeps; readings below it count as zero.
     */
    final public static double EPSILON = 1.0E-06;

    // 求和
    public static double vectorSum(double[] vec) {
        if (vec == null) {
            return 0.0;
        }
        double res = 0.0;
        for (int i = 0; i < vec.length; i++) {
            res += vec[i];
        }
        return res;
    }

    // 求平均
    public static double vectorMean(double[] vec) {
        // Only positive readings are averaged, so {0, 4, 8} gives 6, not 4.
        vec = nonZero(vec);
        if (vec == null || vec.length == 0) {
            return 0.0;
        }
        double res = vectorSum(vec) / vec.length;
        return res;
    }

    // 求中位数
    public static double vectorMedian(double[] vec) {
        vec = nonZero(vec);
        if (vec == null || vec.length == 0) {
            return 0.0;
        }
        double medi = 0.0;
        // Sorting the filtered copy leaves the caller's array in its original order.
        Arrays.sort(vec);
        int mid = vec.length / 2;
        // 偶数时，求中间两个数的平均值
        if (vec.length % 2 == 0) {
            // Example: {4, 1, 3, 2} sorts to {1, 2, 3, 4}, mid is 2, and the median is (3 + 2) / 2
            // = 2.5.
            medi = (vec[mid] + vec[mid - 1]) / 2;
        } else {
            medi = vec[mid];
        }
        return medi;
    }

    // 求像量在范围内的部分
    // 满足[min, max)
    public static double[] vectorRange(final double[] vec, final double min, final double max) {
        List<Double> res = new ArrayList<Double>();
        // Input order is kept; the result is a new array, possibly empty.
        for (int i = 0; i < vec.length; i++) {
            if (vec[i] >= min && vec[i] < max) {
                res.add(vec[i]);
            }
        }
        double[] ret = new double[res.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = res.get(i);
        }
        return ret;
    }

    // 求standard deviation
    public static double std(double[] vec) {
        vec = nonZero(vec);
        if (vec == null || vec.length == 0) {
            return 0.0;
        }
        double result = 0.0;
        double mean = vectorMean(vec);
        for (int i = 0; i < vec.length; i++) {
            result += (vec[i] - mean) * (vec[i] - mean);
        }
        // Dividing by the count, not by count minus one, gives the population deviation.
        result = Math.sqrt(result / vec.length);
        return result;
    }

    // 返回最小值
    public static double min(double[] vec) {
        if (vec == null || vec.length == 0) {
            return 0.0;
        }
        double min = Double.MAX_VALUE;
        for (int i = 0; i < vec.length; i++) {
            min = Math.min(min, vec[i]);
        }
        return min;
    }

    // 返回最大值
    public static double max(double[] vec) {
        if (vec == null || vec.length == 0) {
            return 0.0;
        }
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < vec.length; i++) {
            max = Math.max(max, vec[i]);
        }
        return max;
    }

    // 去掉所有的零值和负值, 只保留正值
    public static double[] nonZero(double[] vec) {
        // The upper bound max + 1.0 lies above every value, so the half-open range drops nothing
        // at the top.
        return vectorRange(vec, EPSILON, max(vec) + 1.0);
    }

    // 直方图
    public static int[] histogram(double[] vec, int numBins) {
        if (vec == null || vec.length == 0) {
            return new int[0];
        }
        vec = nonZero(vec);
        double min = min(vec);
        double max = max(vec);
        // Example: {1, 2, 3, 4} with 3 bins gives step 1 and counts 1, 1, 2, the last bin holding
        // 3 and 4. With no positive readings every count is 0.
        double step = (max - min) / numBins;
        // inRanges:
        // |======|======|======|
        // min   min+step  min+2*step     max=min+n*step
        int[] res = new int[numBins];
        for (int i = 0; i < numBins; i++) {
            // The last bin ends at max and keeps it.
            double to = i == numBins - 1 ? Math.nextUp(max) : min + (i + 1) * step;
            res[i] = vectorRange(vec, min + i * step, to).length;
        }
        return res;
    }

    // 返回最大值的下标
    public static int argmax(int[] vec) {
        if (vec == null || vec.length == 0) {
            return -1;
        }
        int max = Integer.MIN_VALUE;
        int pos = -1;
        for (int i = 0; i < vec.length; i++) {
            // Strict comparison means ties go to the earliest index.
            if (vec[i] > max) {
                max = vec[i];
                pos = i;
            }
        }
        return pos;
    }

    // 滤波
    // 3次滤波方法
    // 滤0值和超出大部分范围的值
    // 1. 根据均值和std, 滤出范围外的值
    // 2. 根据中位数和std, 滤出范围外的值
    // 3. histogram
    public static double multiMeanFilter(double[] vecIn, int num) {
        double[] vec = vecIn;
        for (int i = 0; i < num; i++) {
            double mean = vectorMean(vec);
            double std = std(vec);
            // nextUp makes mean + std inclusive. Example: {10, 10, 10, 40} has mean 17.5 and std
            // about 12.99, so 40 falls outside and one round returns 10.
            vec = vectorRange(vec, mean - std, Math.nextUp(mean + std));
        }
        return vectorMean(vec);
    }

    public static double multiMedianFilter(double[] vecIn, int num) {
        double[] vec = vecIn;
        for (int i = 0; i < num; i++) {
            double median = vectorMedian(vec);
            double std = std(vec);
            // The window is centred on the median, but its width is the deviation around the mean.
            vec = vectorRange(vec, median - std, Math.nextUp(median + std));
        }
        return vectorMedian(vec);
    }

    public static double histoFilter(double[] vecIn, double step) {
        double[] vec = vecIn;
        vec = nonZero(vec);
        double min = min(vec);
        double max = max(vec);
        double range = max - min;
        // This truncates: range 10 and step 3 give 3 bins, widened to 3.33 each. There is at
        // least one bin.
        int numBin = Math.max(1, (int) (range / step));
        // If all readings are equal, range is 0 and one bin of width 0 results, yet the bounds
        // below still keep every reading.
        double actualStep = range / numBin;
        int pos = argmax(histogram(vec, numBin));
        // These bounds repeat histogram's bin edges, so the averaged readings are exactly those
        // counted in the fullest bin.
        double to = pos == numBin - 1 ? Math.nextUp(max) : min + (pos + 1) * actualStep;
        vec = vectorRange(vec, min + pos * actualStep, to);
        return vectorMean(vec);
    }


}
