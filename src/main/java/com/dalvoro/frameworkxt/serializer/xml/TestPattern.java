/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvoro.frameworkxt.serializer.xml;

public class TestPattern {
}
