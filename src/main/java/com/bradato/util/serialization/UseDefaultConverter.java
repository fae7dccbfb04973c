package com.bradato.util.serialization;

/**
 * Marks a class that XStream may serialize with its own reflection converter, although it is a
 * com.bradato class with no converter of its own.
 */
public interface UseDefaultConverter {
}
