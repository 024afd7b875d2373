/*
 * A DataBuffer subtype that adds no members of its own.
 */
package com.mobile.util;

public class CallBackBuffer extends DataBuffer {

}
