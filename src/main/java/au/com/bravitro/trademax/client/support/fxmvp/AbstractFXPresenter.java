package au.com.bravitro.trademax.client.support.fxmvp;

/**
 * Presenter bound to one view for its whole life. The constructor links the view back to it.
 */
public abstract class AbstractFXPresenter<V extends FXView> implements FXPresenter {

    private final V view;

    public AbstractFXPresenter(V view) {
        this.view = view;
        // This runs inside the constructor, so subclass fields are not yet assigned when the view
        // receives the presenter.
        view.setPresenter(this);
    }

    public V getView() {
        return view;
    }

    /**
     * Called when the presenter is stopped.
     *
     * Subclasses shall discard additional resources this presenter instance is holding upon call to this method.
     *
     * Subclasses that override this method must call super.onStop().
     */
    @Override
    public void onStop() {
    }

    @Override
    public String mayStop() {
        return null;
    }
}
