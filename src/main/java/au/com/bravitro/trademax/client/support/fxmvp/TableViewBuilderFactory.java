package au.com.bravitro.trademax.client.support.fxmvp;

import au.com.bravitro.trademax.client.support.table.MyTableView;

import javafx.scene.control.TableView;
import javafx.util.Builder;
import javafx.util.BuilderFactory;

class TableViewBuilderFactory implements BuilderFactory {

    // A MyTableView that is its own builder: the FXMLLoader applies the attributes, columns and properties to it
    static class MyTableViewBuilder<S> extends MyTableView<S> implements Builder<TableView<S>> {
        @Override
        public TableView<S> build() {
            // Returning itself means the instance the loader configured is the node that is built.
            return this;
        }
    }

    @Override
    public Builder<?> getBuilder(Class<?> aClass) {
        // Plain TableView declarations become MyTableViewBuilder. MyTableView and its subclasses
        // fall through to the default builder.
        if (TableView.class.isAssignableFrom(aClass) && !MyTableView.class.isAssignableFrom(aClass)) {
            return new MyTableViewBuilder<>();
        }
        return FXBinder.JAVA_FX_BUILDER_FACTORY.getBuilder(aClass);
    }
}
