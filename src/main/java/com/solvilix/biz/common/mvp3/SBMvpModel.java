package com.solvilix.biz.common.mvp3;

import com.solvilix.base.mvp3.Model2;

/**
 * An empty interface that adds nothing to Model2.
 */
public interface SBMvpModel extends Model2 {
}
