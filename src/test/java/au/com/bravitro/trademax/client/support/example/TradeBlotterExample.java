/*
 * Starts a JavaFX application that builds a Guice injector from ClientModule to obtain a
 * MessageBox and a CsvExporter, then assembles one window from library widgets. A
 * TableViewFooterWidget shows four sample trades in five columns, with a sum footer on quantity. A
 * SuggestBox over four fixed codes updates a label on each selection, and a DateRangeWidget is
 * checked when its button is pressed. Other buttons export the table as CSV or show a message.
 * Control enters through launch, which calls start, and everything after that runs in event
 * handlers.
 */
package au.com.bravitro.trademax.client.support.example;

import au.com.bravitro.trademax.client.support.ClientModule;
import au.com.bravitro.trademax.client.support.CsvExporter;
import au.com.bravitro.trademax.client.support.MessageBox;
import au.com.bravitro.trademax.client.support.Searches;
import au.com.bravitro.trademax.client.support.Trade;
import au.com.bravitro.trademax.client.support.cell.BigDecimalCellFactory;
import au.com.bravitro.trademax.client.support.cell.BuySellCellFactory;
import au.com.bravitro.trademax.client.support.cell.DateCellFactory;
import au.com.bravitro.trademax.client.support.daterange.DateRangeWidget;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.table.TableViewFooterWidget;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import javax.validation.Validation;

/**
 * A trade blotter built from the library, doing only what a client screen does: run with
 * {@code mvn -q -B test-compile exec:java}.
 */
public class TradeBlotterExample extends Application {

    /**
     * launch starts the JavaFX toolkit and calls start on a new instance of this class.
     */
    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) {
        // ClientModule is given an empty list and a callback that ignores its scene and parent;
        // the two services are then taken from the injector instead of being constructed here.
        Injector injector = Guice.createInjector(new ClientModule(List.of(), (scene, parent) -> { }));
        MessageBox messageBox = injector.getInstance(MessageBox.class);
        CsvExporter csvExporter = injector.getInstance(CsvExporter.class);

        TableViewFooterWidget<Trade> blotter = new TableViewFooterWidget<>();
        TableColumn<Trade, String> code = new TableColumn<>("Code");
        // Each column reads one Trade property, so changes to a trade's fields show in the table
        // without resetting the items.
        code.setCellValueFactory(row -> row.getValue().code);
        TableColumn<Trade, String> side = new TableColumn<>("Side");
        side.setCellValueFactory(row -> row.getValue().side);
        side.setCellFactory(new BuySellCellFactory<>());
        TableColumn<Trade, BigDecimal> quantity = new TableColumn<>("Quantity");
        quantity.setCellValueFactory(row -> row.getValue().quantity);
        quantity.setCellFactory(new BigDecimalCellFactory<>(new DecimalFormat("#,##0")));
        TableColumn<Trade, BigDecimal> price = new TableColumn<>("Price");
        price.setCellValueFactory(row -> row.getValue().price);
        // Price uses the library's ready-made price cell factory instead of a DecimalFormat.
        price.setCellFactory(BigDecimalCellFactory.Tree.priceCellFactory());
        TableColumn<Trade, Date> tradeDate = new TableColumn<>("Trade date");
        tradeDate.setCellValueFactory(row -> row.getValue().tradeDate);
        tradeDate.setCellFactory(new DateCellFactory<>());
        blotter.getColumns().setAll(List.of(code, side, quantity, price, tradeDate));
        // GregorianCalendar months are zero-based, so month 2 is March; the sides mix short and
        // long forms for the BuySellCellFactory column.
        blotter.getItems().setAll(
                new Trade("BHP", "B", "1000", "45.10", new GregorianCalendar(2024, 2, 4).getTime()),
                new Trade("CBA", "S", "250", "101.2", new GregorianCalendar(2024, 2, 5).getTime()),
                new Trade("ANZ", "BUY", "1500", "27.35", new GregorianCalendar(2024, 2, 5).getTime()),
                new Trade("NAB", "SELL", "400", "30.015", new GregorianCalendar(2024, 2, 6).getTime()));
        // The footer is added once columns and items are set and formats its figure with the same
        // #,##0 pattern as the quantity column.
        blotter.addStandardSumFooter(quantity, new DecimalFormat("#,##0"));

        TextField codeField = new TextField();
        codeField.setPromptText("Find a code");
        SuggestBox<String> suggestBox = new SuggestBox<>(codeField);
        // The search is built from the label Codes and the four trade codes; the listener clears
        // the label when the selection becomes null.
        suggestBox.setSearches(Searches.words("Codes", "ANZ", "BHP", "CBA", "NAB"));
        Label chosen = new Label();
        suggestBox.selectedObjectProperty().addListener((observable, oldCode, newCode) ->
                chosen.setText(newCode == null ? "" : "Chosen: " + newCode));

        DateRangeWidget dateRange = new DateRangeWidget();
        // init receives a Bean Validation factory before the Validate button's handler can call
        // validate.
        dateRange.init(Validation.buildDefaultValidatorFactory());
        Button validate = new Button("Validate");
        validate.setOnAction(event -> messageBox.showMessage(validate, "Date range",
                dateRange.validate() ? "The date range is valid" : "The date range is not valid"));

        Button export = new Button("Export CSV");
        // Exports the table view held inside the footer widget, not the widget itself.
        export.setOnAction(event -> csvExporter.exportCsv(blotter.getTableView()));
        Button about = new Button("About");
        about.setOnAction(event -> messageBox.showMessage(about, "About", "TradeMax client support example"));

        // Rows from top to bottom: the search field with its result label, the date range with its
        // check button, the blotter, then the action buttons, with 8 pixel gaps.
        VBox root = new VBox(8, new HBox(8, codeField, chosen), new HBox(8, dateRange, validate), blotter,
                new HBox(8, export, about));
        root.setPadding(new Insets(10));
        stage.setTitle("TradeMax client support");
        stage.setScene(new Scene(root, 640, 420));
        stage.show();
    }
}
