package BriteTix;

import java.util.Random;

import com.clearspring.analytics.stream.frequency.CountMinSketch;

/**
 * A probabilistic counter of keys (a count-min sketch): a count may be too high, never too low.
 */
class CountingFilter extends CountMinSketch {
    /**
     * @param errorProbability the chance that a count is off by more than relativeError times all counts
     * @param relativeError    that error, as a share of all counts
     */
    CountingFilter(double errorProbability, double relativeError) {
        super(relativeError, 1 - errorProbability, new Random().nextInt());
    }

    void add(String key) {
        add(key, 1);
    }

    long count(String key) {
        return estimateCount(key);
    }
}
