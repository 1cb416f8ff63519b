package com.tordavia.basekit.mvp.factory;

import com.tordavia.basekit.mvp.presenter.MvpPresenter;

/**
 * Creates the presenter that a view class names with {@link CreatePresenter}.
 */
public final class PresenterFactory {

    private PresenterFactory() {
    }

    /**
     * Returns a new presenter of the class named by the view class's annotation, or null when the view class has
     * none.
     */
    @SuppressWarnings("unchecked")
    public static <P extends MvpPresenter<?>> P create(Class<?> viewClass) {
        CreatePresenter annotation = viewClass.getAnnotation(CreatePresenter.class);
        if (annotation == null) {
            return null;
        }
        try {
            return (P) annotation.value().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create presenter " + annotation.value().getName(), e);
        }
    }
}
