/*
 * Holds its own copy of a photo's URL list, so later changes to the passed list don't show up
 * here.
 */
package com.solvilix.biz.studyroom.common.cview.photoviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片地址列表
 */
public class PhotoData {

  private List<String> urls;

  public PhotoData(List<String> urls) {
    this.urls = new ArrayList<>();
    this.urls.addAll(urls);
  }

  public List<String> getUrls() {
    return urls;
  }
}
