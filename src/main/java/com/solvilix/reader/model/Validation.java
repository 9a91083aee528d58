/*
 * Plain model with two public fields that the validation call returns.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

/**
 * 判断客户端是否有效的数据
 */
public class Validation extends Model {

  public boolean v1Disabled;
  public String updateUrl;
}
