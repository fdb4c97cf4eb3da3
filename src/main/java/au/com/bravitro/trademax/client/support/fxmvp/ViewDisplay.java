/*
 * FXPresenter.start receives one to place its view; dialog presenters require it to be null.
 */
package au.com.bravitro.trademax.client.support.fxmvp;

public interface ViewDisplay {
    void display(FXView<?> view);
}
