package BriteTix;

/**
 * Fits how many threads to use from the (threads, better threads) pairs it is trained with: the least-squares
 * factor through the origin, applied to the threads asked about.
 */
class ThreadFitter {
    private double sumXY;
    private double sumXX;

    ThreadFitter(int inputs, int outputs) {
    }

    void train(double[][] pairs) {
        for (double[] pair : pairs) {
            sumXY += pair[0] * pair[1];
            sumXX += pair[0] * pair[0];
        }
    }

    double[] predict(double time, double[] threads) {
        double factor = sumXX == 0 ? 1 : sumXY / sumXX;
        double[] result = new double[threads.length];
        for (int i = 0; i < threads.length; i++) {
            result[i] = threads[i] * factor;
        }
        return result;
    }
}
