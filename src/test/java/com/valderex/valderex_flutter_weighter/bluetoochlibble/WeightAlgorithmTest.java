package com.valderex.valderex_flutter_weighter.bluetoochlibble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeightAlgorithmTest {
    private static final double[] READINGS = {0, 50.2, 50.4, 50.3, 50.1, 90.0, 50.2, 0, 10.0};

    @Test
    public void filtersDropZerosAndOutliers() {
        assertEquals(50.24, WeightAlgorithm.multiMeanFilter(READINGS, 1), 1e-9);
        assertEquals(50.2, WeightAlgorithm.multiMedianFilter(READINGS, 1), 1e-9);
        assertEquals(50.24, WeightAlgorithm.histoFilter(READINGS, 10), 1e-9);
        // no pass: the plain mean and median of the non-zero readings
        assertEquals(351.2 / 7, WeightAlgorithm.multiMeanFilter(READINGS, 0), 1e-9);
        assertEquals(50.2, WeightAlgorithm.multiMedianFilter(READINGS, 0), 1e-9);
    }

    @Test
    public void steadyAndClimbingReadingsKeepTheirWeight() {
        // an animal standing still: every pass keeps the readings one std (0) from the centre
        double[] steady = {48, 48, 48, 48};
        assertEquals(48, WeightAlgorithm.multiMeanFilter(steady, 2), 1e-9);
        assertEquals(48, WeightAlgorithm.multiMedianFilter(steady, 2), 1e-9);
        assertEquals(48, WeightAlgorithm.histoFilter(steady, 0.5), 1e-9);
        // the readings settle at the maximum, which the last bin keeps
        assertEquals(62.5, WeightAlgorithm.histoFilter(new double[]{30.2, 45, 62.5, 62.5, 62.5, 62.5}, 2), 1e-9);
        assertEquals(-3, WeightAlgorithm.max(new double[]{-3, -5}), 1e-9);
    }

    @Test
    public void medianOfEvenCountAveragesMiddlePair() {
        assertEquals(2.5, WeightAlgorithm.vectorMedian(new double[]{4, 0, 1, 3, 2}), 1e-9);
        assertEquals(3.0, WeightAlgorithm.vectorMedian(new double[]{5, 1, 3}), 1e-9);
    }
}
