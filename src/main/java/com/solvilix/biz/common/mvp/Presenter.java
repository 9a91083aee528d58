package com.solvilix.biz.common.mvp;

/**
 * Marks a presenter's interface (the type its view reports user actions through); the presenter
 * base (BaseBizPresenter) holds the life cycle.
 */
public interface Presenter {
}
