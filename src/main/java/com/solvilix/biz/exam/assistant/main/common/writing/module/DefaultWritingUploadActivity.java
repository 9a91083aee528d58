/*
 * Declares a BizBaseModule subclass that adds no members.
 */
package com.solvilix.biz.exam.assistant.main.common.writing.module;

import com.solvilix.biz.common.BizBaseModule;

public class DefaultWritingUploadActivity extends BizBaseModule {


}
