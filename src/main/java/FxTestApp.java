/*
 * Builds a Swing window holding a JFXPanel and fills it with a JavaFX scene made of a button, two
 * text fields, a status label, a tab pane and a table, each given an id. main runs on the Swing
 * event thread to create the frame and panel, then queues initFxScene onto the JavaFX Application
 * Thread, which builds every control and attaches the scene. The button and table handlers share
 * the status label and print to standard output. The nested Row type supplies the table's cell
 * values through its getters.
 */
import java.awt.Dimension;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Disposable test harness for a JavaFX bridge.
 * Deliberately simple: plain JFXPanel embedded in a Swing window,
 * standard JavaFX components only.
 */
public class FxTestApp {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame("FxTestApp - disposable JavaFX bridge test harness");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(650, 600);

                // Constructing the JFXPanel starts the JavaFX runtime, which is what lets the
                // Platform.runLater call below be queued; without a started runtime that call
                // throws IllegalStateException.
                final JFXPanel fxPanel = new JFXPanel();
                fxPanel.setPreferredSize(new Dimension(630, 580));
                frame.getContentPane().add(fxPanel);

                // Passing null centres the frame on the screen; it is called after setSize so the
                // centring uses the final 650x600 size.
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
                System.out.println("[FxTestApp] Swing window shown, JFXPanel added, awaiting FX scene init...");

                // JavaFX initialization must happen on the JavaFX Application Thread,
                // not the Swing EDT.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        initFxScene(fxPanel);
                    }
                });
            }
        });
    }

    private static void initFxScene(final JFXPanel fxPanel) {
        // Status label, updated by FX event handlers.
        final Label statusLabel = new Label("status: not clicked yet");
        statusLabel.setId("StatusLabel");

        // Plain TextField with no type filtering whatsoever.
        final TextField fxField = new TextField("initial-value");
        fxField.setId("MyFxTextField");
        // The listener runs on every change to the text, including each keystroke, and only logs
        // the new value; it never alters or rejects what was typed.
        fxField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> obs,
                                String oldValue, String newValue) {
                System.out.println("[FxTestApp] FX FIELD TEXT CHANGED to = '" + newValue + "'");
            }
        });

        // Second TextField, bound to a SimpleStringProperty rather than
        // set imperatively.
        final SimpleStringProperty boundProperty = new SimpleStringProperty("bound-value");
        final TextField boundFxField = new TextField();
        boundFxField.setId("BoundFxTextField");
        // Once bound, this field always shows boundProperty's value, and calling setText on it
        // throws while the binding holds, so any change has to go through boundProperty.
        boundFxField.textProperty().bind(boundProperty);

        // Plain Button, standard setOnAction.
        final Button fxButton = new Button("MyFxClickButton");
        fxButton.setId("MyFxClickButton");
        fxButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The field is read at click time, so the log shows whatever the user has typed
                // since start-up, not the initial value.
                System.out.println("[FxTestApp] FX BUTTON CLICKED. current field text = '"
                        + fxField.getText() + "'");
                statusLabel.setText("status: clicked!");
            }
        });

        // Standard TabPane with two plain tabs.
        Tab tabOne = new Tab("TabOne");
        tabOne.setClosable(false);
        Tab tabTwo = new Tab("TabTwo");
        tabTwo.setClosable(false);
        TabPane tabPane = new TabPane(tabOne, tabTwo);
        tabPane.setId("MyFxTabPane");

        // Standard TableView with two columns; a double click reports the
        // selected row via getSelectionModel().
        final TableView<Row> table = new TableView<Row>();
        table.setId("AdjustmentTable");
        table.setEditable(true);

        TableColumn<Row, String> codeCol = new TableColumn<Row, String>("Code");
        // PropertyValueFactory first looks for a codeProperty() method and otherwise calls
        // getCode() by reflection, so each cell gets a read-only wrapper around the current
        // string.
        codeCol.setCellValueFactory(new PropertyValueFactory<Row, String>("code"));
        TableColumn<Row, String> amtCol = new TableColumn<Row, String>("Amount");
        amtCol.setCellValueFactory(new PropertyValueFactory<Row, String>("amount"));
        table.getColumns().addAll(codeCol, amtCol);

        ObservableList<Row> rows = FXCollections.observableArrayList(
                new Row("100", "-59.00"),
                new Row("200", "12.50"));
        table.setItems(rows);

        table.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Only an event with a click count of exactly 2 is handled; a triple click reports
                // 3 and is ignored.
                if (event.getClickCount() == 2) {
                    // The index is read from the selection model, so it is -1 when no row is
                    // selected, for example after a double click on empty space with nothing
                    // selected.
                    int row = table.getSelectionModel().getSelectedIndex();
                    statusLabel.setText("status: table doubleclick row=" + row);
                    System.out.println("[FxTestApp] TABLE DOUBLECLICK row=" + row);
                }
            }
        });

        VBox root = new VBox(10);
        root.setPadding(new Insets(15));
        root.getChildren().addAll(fxButton, fxField, boundFxField, statusLabel, tabPane, table);

        // The scene size matches the panel's preferred size of 630x580 set in main.
        Scene scene = new Scene(root, 630, 580);
        fxPanel.setScene(scene);
        System.out.println("[FxTestApp] FX scene built and attached to JFXPanel. ready.");
    }

    /**
     * Simple POJO backing the table rows. Row must stay public so PropertyValueFactory can call
     * its getters by reflection.
     */
    public static final class Row {
        /**
         * Values are held in properties, but Row exposes only plain getters that unwrap them, so
         * table cells never see later changes to these objects.
         */
        private final SimpleStringProperty code;
        private final SimpleStringProperty amount;

        /**
         * The package-private constructor is reachable from initFxScene; the reflection done by
         * PropertyValueFactory needs only the public getters.
         */
        Row(String code, String amount) {
            this.code = new SimpleStringProperty(code);
            this.amount = new SimpleStringProperty(amount);
        }

        public String getCode() { return code.get(); }
        public String getAmount() { return amount.get(); }
    }
}
