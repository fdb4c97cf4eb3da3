package au.com.bravitro.trademax.client.support.fxmvp;

import javafx.scene.Node;

// View side of AbstractFXPresenter: holds its presenter and the node it shows
public abstract class AbstractFXView<P extends FXPresenter> implements FXView<P> {

    private P presenter;
    private Node widget;

    /**
     * @param widget Node returned by {@link #asNode()}
     */
    protected void initWidget(Node widget) {
        // asNode returns null until this has been called.
        this.widget = widget;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public Node asNode() {
        return widget;
    }
}
