package au.com.bravitro.trademax.client.support.fxmvp;

import au.com.bravitro.trademax.client.support.table.MyTableView;

import javafx.scene.control.TableView;
import javafx.scene.control.TableViewBuilder;
import javafx.util.Builder;
import javafx.util.BuilderFactory;

class TableViewBuilderFactory implements BuilderFactory {

    @Override
    public Builder<?> getBuilder(Class<?> aClass) {
        if (TableView.class.isAssignableFrom(aClass) && !MyTableView.class.isAssignableFrom(aClass)) {
            return new FXBinder.Builder2(new TableViewBuilder() {
                @Override
                public TableView build() {
                    TableView tableView = new MyTableView<>();
                    applyTo(tableView);
                    return tableView;
                }
            }, aClass);
        }
        return FXBinder.JAVA_FX_BUILDER_FACTORY.getBuilder(aClass);
    }
}
