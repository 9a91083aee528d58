/*
 * Abstract class with no members, so it declares no behavior of its own.
 */
package com.solvilix.biz.common;

public abstract class BizBaseModule {
}
