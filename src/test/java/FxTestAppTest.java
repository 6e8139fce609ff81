/*
 * Tests FxTestApp end to end. A one-time setup sends standard output into a shared buffer,
 * launches the app through main, and polls the buffer until the ready message appears. It then
 * takes the first AWT frame and the JavaFX scene inside its JFXPanel. Each test passes its body to
 * onFx, which runs it on the JavaFX thread and blocks until it finishes. Controls are found by id
 * through node, and printed output is compared after the buffer is reset. The ordered first test
 * checks the initial values before the unordered tests change the text field and the table
 * selection.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Starts FxTestApp once through its main method and drives its controls on the JavaFX thread. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FxTestAppTest {

    /**
     * Expected output ends with the platform separator, which is what println writes.
     */
    private static final String NL = System.lineSeparator();
    /**
     * Shared by the app and the tests, so each test resets it before the action whose output it
     * checks.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static JFrame frame;
    private static Scene scene;

    @BeforeAll
    static void startApp() throws Throwable {
        // Autoflush makes each println reach the buffer at once, so polling sees the ready line as
        // soon as it is printed.
        System.setOut(new PrintStream(printed, true));
        FxTestApp.main(new String[0]);
        // Waits up to 30 seconds in 50 ms steps.
        long deadline = System.currentTimeMillis() + 30000;
        while (!printed.toString().contains("[FxTestApp] FX scene built and attached to JFXPanel. ready.")) {
            // On timeout the failure message includes everything printed so far.
            assertTrue(System.currentTimeMillis() < deadline, "not ready: " + printed);
            Thread.sleep(50);
        }
        // Expects the app's window to be the first frame, and a JFrame, or the cast fails.
        frame = (JFrame) Frame.getFrames()[0];
        onFx(new Runnable() {
            @Override
            public void run() {
                // Read on the JavaFX thread; the JFXPanel must be the first component of the
                // content pane.
                scene = ((JFXPanel) frame.getContentPane().getComponent(0)).getScene();
            }
        });
    }

    /** Runs the body on the JavaFX thread, waits for it and rethrows what it threw. */
    private static void onFx(Runnable body) throws Throwable {
        // A null result lets get wait for completion and capture any exception the body throws.
        FutureTask<Void> task = new FutureTask<Void>(body, null);
        Platform.runLater(task);
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the cause so an AssertionError from the body fails the test directly; get
            // also throws TimeoutException after 10 seconds.
            throw e.getCause();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T node(String id) {
        // The "#" prefix makes an id selector. A missing id yields null, and a wrong type surfaces
        // as a ClassCastException at the caller.
        return (T) scene.lookup("#" + id);
    }

    private static String status() {
        return FxTestAppTest.<Label>node("StatusLabel").getText();
    }

    @Test
    @Order(1)
    void startShowsWindowWithControlsAndRows() throws Throwable {
        assertTrue(frame.isShowing());
        onFx(new Runnable() {
            @Override
            public void run() {
                assertEquals("MyFxClickButton", FxTestAppTest.<Button>node("MyFxClickButton").getText());
                assertEquals("initial-value", FxTestAppTest.<TextField>node("MyFxTextField").getText());
                assertEquals("bound-value", FxTestAppTest.<TextField>node("BoundFxTextField").getText());
                assertEquals("status: not clicked yet", status());
                TabPane tabs = node("MyFxTabPane");
                assertEquals("TabOne", tabs.getTabs().get(0).getText());
                assertEquals("TabTwo", tabs.getTabs().get(1).getText());
                TableView<?> table = node("AdjustmentTable");
                StringBuilder cells = new StringBuilder();
                for (int row = 0; row < table.getItems().size(); row++) {
                    for (TableColumn<?, ?> col : table.getColumns()) {
                        // For row 0 this appends "Code=100 Amount=-59.00 ".
                        cells.append(col.getText()).append('=').append(col.getCellData(row)).append(' ');
                    }
                }
                assertEquals("Code=100 Amount=-59.00 Code=200 Amount=12.50 ", cells.toString());
            }
        });
    }

    @Test
    void buttonPrintsFieldTextAndSetsStatus() throws Throwable {
        onFx(new Runnable() {
            @Override
            public void run() {
                FxTestAppTest.<TextField>node("MyFxTextField").setText("before-click");
                // Reset after setText so the change output from setText is excluded and only the
                // click's line is compared.
                printed.reset();
                FxTestAppTest.<Button>node("MyFxClickButton").fire();
                assertEquals("[FxTestApp] FX BUTTON CLICKED. current field text = 'before-click'" + NL,
                        printed.toString());
                assertEquals("status: clicked!", status());
            }
        });
    }

    @Test
    void textFieldPrintsEachChange() throws Throwable {
        onFx(new Runnable() {
            @Override
            public void run() {
                TextField field = node("MyFxTextField");
                printed.reset();
                field.setText("typed");
                // appendText fires a second change, so two lines are expected.
                field.appendText("!");
                assertEquals("[FxTestApp] FX FIELD TEXT CHANGED to = 'typed'" + NL
                        + "[FxTestApp] FX FIELD TEXT CHANGED to = 'typed!'" + NL, printed.toString());
            }
        });
    }

    /** Fires a click with the given count at the table and returns what it printed. */
    private static String click(int clickCount) {
        printed.reset();
        // Zero coordinates, primary button and no modifier keys. Only clickCount and
        // stillSincePress are set, and there is no pick result.
        FxTestAppTest.<TableView<?>>node("AdjustmentTable").fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED,
                0, 0, 0, 0, MouseButton.PRIMARY, clickCount,
                false, false, false, false, false, false, false, false, false, true, null));
        return printed.toString();
    }

    @Test
    void tableDoubleClickReportsSelectedRow() throws Throwable {
        onFx(new Runnable() {
            @Override
            public void run() {
                TableView<?> table = node("AdjustmentTable");
                table.getSelectionModel().select(1);
                assertEquals("[FxTestApp] TABLE DOUBLECLICK row=1" + NL, click(2));
                assertEquals("status: table doubleclick row=1", status());

                table.getSelectionModel().clearSelection();
                // With nothing selected, the reported row is -1.
                assertEquals("[FxTestApp] TABLE DOUBLECLICK row=-1" + NL, click(2));
                assertEquals("status: table doubleclick row=-1", status());

                table.getSelectionModel().select(0);
                // Single and triple clicks print nothing and leave the status from the last double
                // click unchanged.
                assertEquals("", click(1));
                assertEquals("", click(3));
                assertEquals("status: table doubleclick row=-1", status());
            }
        });
    }
}
