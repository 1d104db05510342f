package net.ku.ku.base;

/**
 * 所有 view 都要實現這裡
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

}
