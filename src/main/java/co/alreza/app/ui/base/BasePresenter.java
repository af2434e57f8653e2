/*
 * Contract for presenters: a single start() that begins their work.
 */
package co.alreza.app.ui.base;

public interface BasePresenter {
    void start();
}
