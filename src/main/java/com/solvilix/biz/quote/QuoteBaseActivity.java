package com.solvilix.biz.quote;

import com.solvilix.biz.common.BizBaseModule;

/**
 * @描述 {@link BizBaseModule}的封装类
 */
public class QuoteBaseActivity extends BizBaseModule{
}
