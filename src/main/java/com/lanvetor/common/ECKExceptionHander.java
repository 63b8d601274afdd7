/*
 * Callback that ends an operation with nothing to report beyond success or failure.
 */
package com.lanvetor.common;

/**
 * Completion callback: exception is null on success.
 */
public interface ECKExceptionHander {

    void finish(Exception exception);
}
