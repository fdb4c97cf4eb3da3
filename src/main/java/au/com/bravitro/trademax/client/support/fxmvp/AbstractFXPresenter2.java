package au.com.bravitro.trademax.client.support.fxmvp;

// Presenter whose view is set after construction
public abstract class AbstractFXPresenter2<V extends FXView> implements FXPresenter {

    /**
     * Null until setView() is called, and null again after onStop().
     */
    private V view;

    /**
     * @param view Set view and establish an interactive bidirectional presenter-view relationship
     */
    protected void setView(V view) {
        this.view = view;
        // view must be non-null. This is where the view learns its presenter.
        view.setPresenter(this);
    }

    /**
     * @return View
     */
    protected V getView() {
        return view;
    }

    /**
     * Stops the presenter and releases its view.
     *
     * Subclasses shall discard resources held by the presenter upon call to this method.
     *
     * Subclasses that override this method must call super.onStop().
     */
    @Override
    public void onStop() {
        // getView() returns null from here on.
        view = null;
    }

    @Override
    public String mayStop() {
        return null;
    }
}
