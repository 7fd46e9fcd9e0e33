package com.dalvoro.framework.util;

/**
 * The other spelling of UtilUniversalImageLoader, used by some screens; all logic is there.
 */
public class UtilUniversalImageloader extends UtilUniversalImageLoader {
}
