/*
 * Callback through which readers and writers pass each problem, with where it arose, to code that
 * decides how to show it.
 */
package com.is2t.product.error;

import galriren.galrirenMessage;

/**
 * Receives the problems found while reading or writing; the caller implements it.
 */
public interface galrirenErrorReporter {
    void report(Object source, Object location, galrirenMessage message);
}
