/*
 * Declares an empty public class in the engine package, with no fields or methods.
 */
package com.selmero.jengine;

public class JLight {}
