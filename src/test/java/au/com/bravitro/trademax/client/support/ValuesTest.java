/*
 * Exercises the client support library's value handling: number and date formatting, converters,
 * formatting and arithmetic bindings, table cell factories and a filtered list, each checked
 * against expected text, values or style classes. Plain bindings are read directly. Cells come
 * from render, which puts a one-column TableView on a new Stage, lays it out and collects that
 * column's cells in row order. Each stage is recorded and closed after every test. Several tests
 * share the three Trade rows from TablesTest, whose quantities, as the sums below show, are 100,
 * 50 and 25.
 */
package au.com.bravitro.trademax.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;
import au.com.bravitro.trademax.client.support.bind.AbbreviatedTooltipBinding;
import au.com.bravitro.trademax.client.support.bind.BigDecimalBindings;
import au.com.bravitro.trademax.client.support.bind.BigDecimalSumFromListPropertyBinding;
import au.com.bravitro.trademax.client.support.bind.CamelCaseBinding;
import au.com.bravitro.trademax.client.support.bind.ColoringChangeListener;
import au.com.bravitro.trademax.client.support.bind.DateFormatBinding;
import au.com.bravitro.trademax.client.support.bind.DollarFormatBinding;
import au.com.bravitro.trademax.client.support.bind.ListValueBindings;
import au.com.bravitro.trademax.client.support.bind.NumberFormatBinding;
import au.com.bravitro.trademax.client.support.bind.PriceFormatBinding;
import au.com.bravitro.trademax.client.support.bind.SimpleDateFormatProperty;
import au.com.bravitro.trademax.client.support.bind.TableColumnSumBinding;
import au.com.bravitro.trademax.client.support.bind.TypedPathListBinding;
import au.com.bravitro.trademax.client.support.bind.TypedPathObjectBinding;
import au.com.bravitro.trademax.client.support.bind.YesNoBooleanBinding;
import au.com.bravitro.trademax.client.support.cell.AbbreviatedNumberCell;
import au.com.bravitro.trademax.client.support.cell.BigDecimalCellFactory;
import au.com.bravitro.trademax.client.support.cell.BuySellCellFactory;
import au.com.bravitro.trademax.client.support.cell.CheckBoxCellFactory;
import au.com.bravitro.trademax.client.support.cell.ColoredAbbreviatedNumberCell;
import au.com.bravitro.trademax.client.support.cell.ColoredBigDecimalCellFactory;
import au.com.bravitro.trademax.client.support.cell.CompactDateCellFactory;
import au.com.bravitro.trademax.client.support.cell.CurrencyCellFactory;
import au.com.bravitro.trademax.client.support.cell.DateCellFactory;
import au.com.bravitro.trademax.client.support.cell.DollarCellFactory;
import au.com.bravitro.trademax.client.support.cell.HyperlinkCellFactory;
import au.com.bravitro.trademax.client.support.cell.OrderPriceCellFactory;
import au.com.bravitro.trademax.client.support.converter.EnumStringConverter;
import au.com.bravitro.trademax.client.support.converter.NullItemConverter;
import au.com.bravitro.trademax.client.support.filter.FilteredList;
import au.com.bravitro.trademax.client.support.format.AbbreviatedCurrencyStringConverter;
import au.com.bravitro.trademax.client.support.format.AbbreviatedNumberStringConverter;
import au.com.bravitro.trademax.client.support.format.Formats;

import com.dionglobal.trademax.common.currency.Currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValuesTest {

    /**
     * Local enum whose constant names give EnumStringConverter a multi-word name to turn into
     * display text.
     */
    enum OrderType { BUY_LIMIT, MARKET }

    /**
     * Stages opened by render; JUnit creates a new test instance per test method by default, so
     * the list holds only the current test's stages when closeStages runs.
     */
    private final List<Stage> stages = new ArrayList<>();

    /**
     * Runs once before any test: the US default locale makes DecimalFormat and SimpleDateFormat
     * output such as "1,234.5" match the expected strings whatever the machine's own settings are.
     */
    @BeforeAll
    static void pinLocale() {
        Locale.setDefault(Locale.US);
        Fx.start();
    }

    @AfterEach
    void closeStages() {
        Fx.run(() -> stages.forEach(Stage::close));
    }

    /** Shows a one-column table over the rows (each row's first element is the cell value) and returns its cells. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<TableCell<Object[], ?>> render(Callback factory, Object[]... rows) {
        return Fx.call(() -> {
            TableView<Object[]> table = new TableView<>(FXCollections.observableArrayList(rows));
            TableColumn column = new TableColumn<>("Value");
            // Rows whose first element is already an ObservableValue are bound to it directly, so
            // a later set on that property updates the rendered cell; any other value is wrapped
            // in a fresh property and stays fixed.
            column.setCellValueFactory((Callback<TableColumn.CellDataFeatures<Object[], Object>, ObservableValue>) f ->
                    f.getValue()[0] instanceof ObservableValue ? (ObservableValue) f.getValue()[0]
                            : new SimpleObjectProperty<>(f.getValue()[0]));
            // The factory parameter is raw so callers can pass cell factories of any value type,
            // which is why the method suppresses unchecked and raw warnings.
            column.setCellFactory(factory);
            table.getColumns().add(column);
            Stage stage = new Stage();
            stage.setScene(new Scene(table, 400, 300));
            // The stage is shown and CSS and layout are applied before the lookup, because the
            // TableView creates its cells during layout and lookupAll would otherwise find none.
            stage.show();
            stages.add(stage);
            table.applyCss();
            table.layout();
            List<TableCell<Object[], ?>> cells = new ArrayList<>();
            // Row indexes form the outer loop so the list comes back in row order whatever order
            // lookupAll yields; the column test drops cells of other columns, and filler cells
            // past the last row are never asked for.
            for (int i = 0; i < rows.length; i++) {
                for (Node node : table.lookupAll(".table-cell")) {
                    if (node instanceof TableCell && ((TableCell<?, ?>) node).getIndex() == i
                            && ((TableCell<?, ?>) node).getTableColumn() == column) {
                        cells.add((TableCell<Object[], ?>) node);
                    }
                }
            }
            return cells;
        });
    }

    /**
     * Collects each cell's displayed text in the same order, so a whole column can be compared
     * with one List.of.
     */
    private static List<String> texts(List<TableCell<Object[], ?>> cells) {
        List<String> texts = new ArrayList<>();
        cells.forEach(cell -> texts.add(cell.getText()));
        return texts;
    }

    @Test
    void numberAbbreviationAndFormats() {
        // NumberAbbreviator reports both the text and whether it was shortened: 1500000 becomes
        // 1.5M, while 999 stays as written and is flagged as not abbreviated, and null yields an
        // empty string.
        NumberAbbreviator.AbbreviationResult thousands = NumberAbbreviator.abbreviate(1234);
        assertEquals("1.23T", thousands.getText());
        assertTrue(thousands.isAbbreviated());
        assertEquals("1.5M", NumberAbbreviator.abbreviate(1500000).getText());
        NumberAbbreviator.AbbreviationResult small = NumberAbbreviator.abbreviate(999);
        assertEquals("999", small.getText());
        assertFalse(small.isAbbreviated());
        assertEquals("", NumberAbbreviator.abbreviate(null).getText());

        // These converters show no decimals, so 1500 rounds to 2K and 2600000 to $3M, the latter
        // with a dollar prefix.
        assertEquals("2K", new AbbreviatedNumberStringConverter().toString(1500));
        assertEquals("$3M", new AbbreviatedCurrencyStringConverter().toString(2600000));
        // Formats.dateTime writes the day before the month; GregorianCalendar months are
        // zero-based, hence Calendar.MARCH for 05/03.
        assertEquals("05/03/2024 14:30:15",
                Formats.dateTime(new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15).getTime()));
        // Currency formatting keeps four decimals, rounding 12.345678 up to 12.3457.
        assertEquals("12.3457", Formats.currency(new BigDecimal("12.345678")));
        assertEquals("", Formats.dateTime(null));
    }

    @Test
    void displayConverters() {
        // The yes/no converter works both ways, mapping true and false to Yes and No and back
        // again.
        ComboBoxYesNoConverter yesNo = new ComboBoxYesNoConverter();
        assertEquals("Yes", yesNo.toString(true));
        assertEquals("No", yesNo.toString(false));
        assertTrue(yesNo.fromString("Yes"));
        assertFalse(yesNo.fromString("No"));

        // EnumStringConverter turns BUY_LIMIT into Buy Limit and shows All for null.
        EnumStringConverter<OrderType> types = new EnumStringConverter<>();
        assertEquals("Buy Limit", types.toString(OrderType.BUY_LIMIT));
        assertEquals("All", types.toString(null));
        // NullItemConverter puts its own label on null and hands every other item to the wrapped
        // converter.
        StringConverter<String> codes = new NullItemConverter<>("Any code", new javafx.util.converter.DefaultStringConverter());
        assertEquals("Any code", codes.toString(null));
        assertEquals("BHP", codes.toString("BHP"));
        // An anonymous subclass that supplies only toString; the expected exception shows that
        // ComboBoxStringConverter's fromString does not parse text back.
        ComboBoxStringConverter<String> readOnly = new ComboBoxStringConverter<String>() {
            @Override
            public String toString(String value) {
                return value;
            }
        };
        assertThrows(UnsupportedOperationException.class, () -> readOnly.fromString("x"));
    }

    @Test
    void formattingBindingsFollowTheirSource() {
        // NumberFormatBinding re-formats on each change of its source and gives an empty string
        // once the source is null.
        ObjectProperty<BigDecimal> amount = new SimpleObjectProperty<>(new BigDecimal("1234.5"));
        NumberFormatBinding<BigDecimal> number = new NumberFormatBinding<>(amount);
        assertEquals("1,234.5", number.get());
        amount.set(null);
        assertEquals("", number.get());
        // The dollar cell test below shows 123456 with a $1234.56 tooltip, so this binding shows
        // that amount in whole dollars, $1,235; the price binding keeps four decimals, 12.34567 to
        // 12.3457.
        assertEquals("$1,235", new DollarFormatBinding(new SimpleObjectProperty<>(new BigDecimal("123456"))).get());
        assertEquals("12.3457", new PriceFormatBinding(new SimpleObjectProperty<>(new BigDecimal("12.34567"))).get());
        ObjectProperty<Date> time = new SimpleObjectProperty<>(new Date(0));
        // The binding uses the given time zone, so epoch zero reads as midnight on 01/01/1970 on
        // any machine; 90 * 60_000 ms is 90 minutes, read as 01:30.
        DateFormatBinding date = new DateFormatBinding(time, "dd/MM/yyyy HH:mm", TimeZone.getTimeZone("UTC"));
        assertEquals("01/01/1970 00:00", date.get());
        time.set(new Date(90 * 60_000));
        assertEquals("01/01/1970 01:30", date.get());

        ObjectProperty<Long> volume = new SimpleObjectProperty<>(1500L);
        // The tooltip exists only while the value is abbreviated: 1500 gets a full $1,500 tooltip,
        // while 999, which the abbreviator leaves whole, gives null.
        AbbreviatedTooltipBinding<Long> tooltip = new AbbreviatedTooltipBinding<>(volume, "$");
        assertEquals("$1,500", tooltip.get().getText());
        volume.set(999L);
        assertNull(tooltip.get());

        SimpleStringProperty flag = new SimpleStringProperty("Y");
        // Y maps to true and N to false; CamelCaseBinding below turns the underscored upper-case
        // BUY_LIMIT into Buy Limit.
        YesNoBooleanBinding yes = new YesNoBooleanBinding(flag);
        assertTrue(yes.get());
        flag.set("N");
        assertFalse(yes.get());
        assertEquals("Buy Limit", new CamelCaseBinding(new SimpleStringProperty("BUY_LIMIT")).get());

        SimpleStringProperty text = new SimpleStringProperty("05/03/2024");
        // SimpleDateFormatProperty works both ways: it parses the text with the given format,
        // setting a date writes it back into the text, and text that does not parse reads as null
        // instead of throwing.
        SimpleDateFormatProperty parsed = new SimpleDateFormatProperty(text, new SimpleDateFormat("dd/MM/yyyy"));
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime(), parsed.get());
        parsed.set(new GregorianCalendar(2024, Calendar.APRIL, 1).getTime());
        assertEquals("01/04/2024", text.get());
        text.set("not a date");
        assertNull(parsed.get());

        Fx.run(() -> {
            Label pnl = new Label();
            ObjectProperty<BigDecimal> profit = new SimpleObjectProperty<>();
            // The listener swaps the label's number style class on each change, leaving exactly
            // one of negativeNumber, neutralNumber and positiveNumber next to the default label
            // class; zero counts as neutral.
            profit.addListener(new ColoringChangeListener(pnl));
            profit.set(new BigDecimal("-1"));
            assertEquals(List.of("label", "negativeNumber"), pnl.getStyleClass());
            profit.set(BigDecimal.ZERO);
            assertEquals(List.of("label", "neutralNumber"), pnl.getStyleClass());
            profit.set(BigDecimal.TEN);
            assertEquals(List.of("label", "positiveNumber"), pnl.getStyleClass());
        });
    }

    /**
     * Bean for the path-binding test: its trade property is the middle link between the root
     * property and a trade's quantity.
     */
    public static class Holder {
        final ObjectProperty<Trade> trade = new SimpleObjectProperty<>();
    }

    @Test
    void arithmeticAndAggregateBindings() {
        // With 3 and 4 the bindings give 12, -1, 0.75 at scale 2, and 75.00 percent, that is 3 / 4
        // * 100 at scale 2.
        ObjectProperty<BigDecimal> a = new SimpleObjectProperty<>(new BigDecimal("3"));
        ObjectProperty<BigDecimal> b = new SimpleObjectProperty<>(new BigDecimal("4"));
        assertEquals(new BigDecimal("12"), new BigDecimalBindings.BigDecimalMultiplyBinding(a, b).get());
        assertEquals(new BigDecimal("-1"), new BigDecimalBindings.BigDecimalSubtractBinding(a, b).get());
        BigDecimalBindings.BigDecimalDivideBinding divide =
                new BigDecimalBindings.BigDecimalDivideBinding(a, b, RoundingMode.HALF_UP, 2);
        assertEquals(new BigDecimal("0.75"), divide.get());
        assertEquals(new BigDecimal("75.00"), new BigDecimalBindings.BigDecimalPercentageBinding(a, b, 2).get());
        // A zero divisor makes the divide binding return zero instead of throwing
        // ArithmeticException.
        b.set(BigDecimal.ZERO);
        assertEquals(BigDecimal.ZERO, divide.get());

        ObjectProperty<BigDecimal> none = new SimpleObjectProperty<>();
        // Sum, min and max skip a null member: 3 + 5 = 8, with 3 the minimum and 5 the maximum.
        List<ObservableValue<BigDecimal>> values = List.of(a, none, new SimpleObjectProperty<>(new BigDecimal("5")));
        assertEquals(new BigDecimal("8"), ListValueBindings.createSumBigDecimalBinding(values).get());
        assertEquals(new BigDecimal("3"), ListValueBindings.createMinBinding(values).get());
        assertEquals(new BigDecimal("5"), ListValueBindings.createMaxBinding(values).get());
        ObjectProperty<BigDecimal> one = new SimpleObjectProperty<>(BigDecimal.ONE);
        ObjectProperty<BigDecimal> two = new SimpleObjectProperty<>(new BigDecimal("2"));
        // IGNORE_NULLS averages only the non-null members, (1 + 1 + 2) / 3 = 1.333333333333333,
        // and gives null when every member is null; RETURN_NULL_IF_ANY gives null as soon as one
        // member is null.
        assertEquals(new BigDecimal("1.333333333333333"), new BigDecimalBindings.BigDecimalMeanBinding(
                BigDecimalBindings.BigDecimalMeanBinding.Setting.IGNORE_NULLS, one, none, one, two).get());
        assertNull(new BigDecimalBindings.BigDecimalMeanBinding(
                BigDecimalBindings.BigDecimalMeanBinding.Setting.RETURN_NULL_IF_ANY, one, none, two).get());
        assertNull(new BigDecimalBindings.BigDecimalMeanBinding(
                BigDecimalBindings.BigDecimalMeanBinding.Setting.IGNORE_NULLS, none, none).get());

        // The sum follows both list changes and element changes: 100 + 50 + 25 = 175, then adding
        // 25 and raising the first row from 100 to 200 gives 300.
        ObservableList<Trade> trades = FXCollections.observableArrayList(TablesTest.trades());
        BigDecimalSumFromListPropertyBinding<Trade> sum = new BigDecimalSumFromListPropertyBinding<>(trades, t -> t.quantity);
        assertEquals(new BigDecimal("175"), sum.get());
        trades.add(new Trade("NAB", "B", "25", "30", null));
        trades.get(0).quantity.set(new BigDecimal("200"));
        assertEquals(new BigDecimal("300"), sum.get());

        Fx.run(() -> {
            TableView<Trade> table = new TableView<>(trades);
            TableColumn<Trade, BigDecimal> qty = TablesTest.column("Qty", "qty", t -> t.quantity);
            table.getColumns().add(qty);
            // The column sum takes each row's value in that column and follows changes to it;
            // moving the second row from 50 to 150 raises 300 to 400.
            TableColumnSumBinding<Trade> columnSum = TableColumnSumBinding.create(table, qty);
            assertEquals(new BigDecimal("300"), columnSum.get());
            trades.get(1).quantity.set(new BigDecimal("150"));
            assertEquals(new BigDecimal("400"), columnSum.get());
        });

        ObjectProperty<Holder> root = new SimpleObjectProperty<>(new Holder());
        // The path binding follows root, then holder.trade, then trade.quantity, listening at each
        // link. It is null while any link is null, picks up a new trade or a new quantity, and
        // drops back to null when the root is cleared; the third trade here is ANZ at 25.
        TypedPathObjectBinding<BigDecimal> path = TypedPathObjectBinding.<BigDecimal>newBuilder(root)
                .dot((Holder h) -> h.trade).tail((Trade t) -> t.quantity);
        assertNull(path.get());
        root.get().trade.set(trades.get(2));
        assertEquals(new BigDecimal("25"), path.get());
        trades.get(2).quantity.set(new BigDecimal("26"));
        assertEquals(new BigDecimal("26"), path.get());
        root.set(null);
        assertNull(path.get());

        ObjectProperty<ObservableList<Trade>> book = new SimpleObjectProperty<>(trades);
        // The list path yields the list itself, so additions show through (four rows plus WBC
        // makes five), and a null list reads as an empty list, not null.
        TypedPathListBinding<Trade> rows = TypedPathListBinding.<Trade>newBuilder(book)
                .tail((ObservableList<Trade> list) -> list);
        assertEquals(trades, rows.get());
        trades.add(new Trade("WBC", "S", "5", "27", null));
        assertEquals(5, rows.getSize());
        book.set(null);
        assertTrue(rows.get().isEmpty());
    }

    @Test
    void numberCellsFormatAndColourTheirValues() {
        // Each Object[] passed to render is one row; the factory applies the given DecimalFormat,
        // so 1234.5 shows two decimals.
        assertEquals(List.of("1,234.50"), texts(render(new BigDecimalCellFactory<>(new DecimalFormat("#,##0.00")),
                new Object[] {new BigDecimal("1234.5")})));
        // The dollar cell shows whole dollars and keeps the exact amount, 1234.56 for 123456, in
        // its tooltip.
        List<TableCell<Object[], ?>> dollars = render(new DollarCellFactory<>(), new Object[] {new BigDecimal("123456")});
        assertEquals("$1,235", dollars.get(0).getText());
        assertEquals("$1234.56", dollars.get(0).getTooltip().getText());
        // The lambda gives each cell a fresh AbbreviatedNumberCell; passing the property itself as
        // the row value lets later sets reach the cell through render's value factory.
        Callback<TableColumn<Object[], Long>, TableCell<Object[], Long>> abbreviated =
                column -> new AbbreviatedNumberCell<>("$", true);
        ObjectProperty<Long> traded = new SimpleObjectProperty<>(1500000L);
        List<TableCell<Object[], ?>> volume = render(abbreviated, new Object[] {traded});
        assertEquals("$1.5M", volume.get(0).getText());
        assertEquals("$1,500,000", volume.get(0).getTooltip().getText());
        // At 250 the value is no longer abbreviated, so the text becomes the plain $250 and the
        // tooltip is removed.
        Fx.run(() -> traded.set(250L));
        Fx.waitUntil(() -> "$250".equals(volume.get(0).getText()));
        assertNull(volume.get(0).getTooltip());
        // The coloured cell keeps the full -2,500,000 in its tooltip while abbreviated; at 40 the
        // tooltip goes and the text is just 40.
        ObjectProperty<BigDecimal> exposure = new SimpleObjectProperty<>(new BigDecimal("-2500000"));
        Callback<TableColumn<Object[], BigDecimal>, TableCell<Object[], BigDecimal>> colouredAbbreviated =
                column -> new ColoredAbbreviatedNumberCell<>(true);
        TableCell<Object[], ?> exposureCell = render(colouredAbbreviated, new Object[] {exposure}).get(0);
        assertEquals("-2,500,000", exposureCell.getTooltip().getText());
        Fx.run(() -> exposure.set(new BigDecimal("40")));
        Fx.waitUntil(() -> "40".equals(exposureCell.getText()));
        assertNull(exposureCell.getTooltip());
        // ColoredBigDecimalCellFactory prefixes its style classes with the given name, so -12 gets
        // pnl-negativeNumber and zero gets pnl-neutralNumber.
        List<TableCell<Object[], ?>> pnl = render(new ColoredBigDecimalCellFactory<>("#,##0", "pnl"),
                new Object[] {new BigDecimal("-12")}, new Object[] {BigDecimal.ZERO});
        assertEquals(List.of("-12", "0"), texts(pnl));
        assertTrue(pnl.get(0).getStyleClass().contains("pnl-negativeNumber"));
        assertTrue(pnl.get(1).getStyleClass().contains("pnl-neutralNumber"));
    }

    @Test
    void otherCellsShowDatesSidesLinksPricesAndCurrencies() {
        // DateCellFactory shows the date only, dropping the 09:15 time.
        Date march5 = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 15).getTime();
        assertEquals(List.of("05/03/2024"), texts(render(new DateCellFactory<>(), new Object[] {march5})));
        // CompactDateCellFactory chooses the pattern by day: a time on today's date is shown with
        // HH:mm, and any other day with dd/MM/yy. Setting 09:15 on today's date gives a fixed
        // expected text.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 15);
        assertEquals(List.of("09:15", "05/03/24"), texts(render(new CompactDateCellFactory<>("dd/MM/yy", "HH:mm"),
                new Object[] {today.getTime()}, new Object[] {march5})));
        try {
            // Moving the server time offset back two days means today's date is no longer the
            // server's today, so the same value switches to the date pattern; the finally block
            // resets the offset so later tests see the real time.
            TimeProviderAspect.aspectOf().setServerTimeOffset(-2 * 24 * 3600_000L);
            assertEquals(List.of(new SimpleDateFormat("dd/MM/yy").format(today.getTime())),
                    texts(render(new CompactDateCellFactory<>("dd/MM/yy", "HH:mm"), new Object[] {today.getTime()})));
        } finally {
            TimeProviderAspect.aspectOf().setServerTimeOffset(0);
        }

        // Side text is matched loosely: b becomes Buy and SELL becomes Sell, styled buyLabel and
        // sellLabel, while an unrecognised X is shown as given.
        List<TableCell<Object[], ?>> sides = render(new BuySellCellFactory<>(), new Object[] {"b"}, new Object[] {"SELL"},
                new Object[] {"X"});
        assertEquals(List.of("Buy", "Sell", "X"), texts(sides));
        assertTrue(sides.get(0).getStyleClass().contains("buyLabel"));
        assertTrue(sides.get(1).getStyleClass().contains("sellLabel"));

        SimpleBooleanProperty shortSell = new SimpleBooleanProperty(false);
        // The check box is bound to the row's property, so selecting it writes true back into
        // shortSell.
        Callback<TableColumn<Object[], Boolean>, TableCell<Object[], Boolean>> checkBoxes = column -> new CheckBoxCellFactory<>();
        TableCell<Object[], ?> checkCell = render(checkBoxes, new Object[] {shortSell}).get(0);
        Fx.run(() -> ((CheckBox) checkCell.getGraphic()).setSelected(true));
        assertTrue(shortSell.get());

        List<Object> clicked = new ArrayList<>();
        Object[] linkRow = {"Contract note"};
        // The first function receives the clicked row; the second decides which rows get a link,
        // so only linkRow gets a Hyperlink graphic and the other row shows plain text.
        List<TableCell<Object[], ?>> links = render(new HyperlinkCellFactory<Object[]>(row -> {
            clicked.add(row);
            return null;
        }, row -> row == linkRow), linkRow, new Object[] {"Plain"});
        Fx.run(() -> ((Hyperlink) links.get(0).getGraphic()).fire());
        assertEquals(List.<Object>of((Object) linkRow), clicked);
        assertEquals("Plain", links.get(1).getText());

        // Price holds two values and three flags; the first value is rounded to four decimals,
        // 1.23456 to 1.2346, and shown above the second in a Pane, and with these flags the first
        // line carries the aggressive style.
        TableCell<Object[], ?> price = render(new OrderPriceCellFactory<>(), new Object[] {
                new OrderPriceCellFactory.Price(new BigDecimal("1.23456"), new BigDecimal("1.3"), true, false, true)}).get(0);
        Pane lines = (Pane) price.getGraphic();
        assertEquals("1.2346", ((Label) lines.getChildren().get(0)).getText());
        assertEquals("1.3", ((Label) lines.getChildren().get(1)).getText());
        assertTrue(((Label) lines.getChildren().get(0)).getStyleClass().contains("aggressive"));

        // Currency cells show the currency code.
        assertEquals(List.of("AUD"), texts(render(new CurrencyCellFactory<>(), new Object[] {new Currency("AUD")})));
    }

    @Test
    void filteredListFollowsElementsAndTheBaseList() {
        // The subclass supplies a BooleanBinding per element; the view holds the trades whose
        // binding is true and re-checks an element when its quantity changes. Quantities start at
        // 100, 50 and 25, so only BHP and CBA reach 50.
        ObservableList<Trade> trades = FXCollections.observableArrayList(TablesTest.trades());
        FilteredList<Trade> large = new FilteredList<Trade>(trades) {
            @Override
            protected BooleanBinding createElementBinding(Trade trade) {
                return Bindings.createBooleanBinding(() -> trade.quantity.get().intValue() >= 50, trade.quantity);
            }
        };
        assertEquals(List.of("BHP", "CBA"), codes(large));
        // Raising ANZ to 500 and dropping BHP to 1 swaps which rows pass, giving CBA then ANZ.
        trades.get(2).quantity.set(new BigDecimal("500"));
        trades.get(0).quantity.set(BigDecimal.ONE);
        assertEquals(List.of("CBA", "ANZ"), codes(large));
        // Adds and removes on the base list are followed too: NAB at 60 joins, and removing index
        // 1 drops CBA.
        trades.add(new Trade("NAB", "B", "60", "30", null));
        trades.remove(1);
        assertEquals(List.of("ANZ", "NAB"), codes(large));
        Trade anz = trades.get(1);
        // setAll replaces the whole base list; the kept ANZ and the new CCC both pass.
        trades.setAll(anz, new Trade("CCC", "B", "400", "10", null));
        assertEquals(List.of("ANZ", "CCC"), codes(large));
        // Taking ANZ out and back in moves it after CCC: the expected order shows that a
        // re-admitted element goes after those already shown, not at its base-list position.
        anz.quantity.set(BigDecimal.ONE);
        anz.quantity.set(new BigDecimal("250"));
        assertEquals(List.of("CCC", "ANZ"), codes(large));
    }

    /**
     * Maps trades to their codes so the filtered contents compare as a list of strings.
     */
    private static List<String> codes(List<Trade> trades) {
        List<String> codes = new ArrayList<>();
        trades.forEach(trade -> codes.add(trade.code.get()));
        return codes;
    }
}
