package com.solvilix.community.model;

/**
 * The older client's name for the flex versions answer (biz.common.model.Flex): the version the
 * app has, the latest, and the zip that brings the first up to the second.
 */
public class Flex extends com.solvilix.biz.common.model.Flex {
}
