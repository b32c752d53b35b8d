/*
 * A single deferred task; the purchase listener queues grants as these on
 * OrderUpFTWActivity.processingQueue.
 */
package com.briderex.orderupftw;

public interface ProcessingInterface {
    void process();
}
