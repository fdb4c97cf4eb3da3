package au.com.bravitro.trademax.client.support.fxmvp;

/**
 * Contract between a presenter and its container. start attaches the presenter, mayStop may veto
 * its removal, and onStop releases its resources.
 */
public interface FXPresenter {

    /**
     * Starts presenter.
     *
     * Subclasses shall instantiate or destroy additional resources, set view to the display container as required.
     *
     * @param viewDisplay Display controller
     */
    void start(ViewDisplay viewDisplay);

    /**
     * Stops the presenter.
     *
     * Subclasses shall discard resources held by the presenter upon call to this method, set view to null
     * if its attached scenegraph presentation is being removed, or replace it with a default one.
     */
    void onStop();

    /**
     * Presenter may defend the request to remove it from the scenegraph by overriding this method with a text
     * message explaining why it should not be removed at this time.
     * @return null for "can release", non-empty string to abort the action
     */
    String mayStop();
}
