package com.solvilix.util;

/**
 * The older name of the stream helpers; the helpers themselves are in biz.common.util.IoUtils.
 */
public class IOUtils extends com.solvilix.biz.common.util.IoUtils {
}
