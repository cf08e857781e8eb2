/*
 * Plays one session of the program end to end against the engine at stubs/hydranxr.exe. Setup
 * points user.home at a temporary folder, stores earlier preferences, writes two database files
 * and a mesh file, then starts Main on a fresh Stage. The tests run in @Order and share static
 * state (main, mainStage, the open project, the output text), so each one starts where the one
 * before left off. Commands reaching the engine are checked through mainOutputBox: mark records
 * the text length, and engineGot waits for the engine's acknowledgement lines after that mark.
 */
package com.lorvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One run of the program, as a user goes through it: first start, project, main window, menus.
 * Quitting for real would end the test JVM, so the quit tests stop at the confirmation.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest
{
    /**
     * Resolved against the working directory of the test JVM.
     */
    static final String ENGINE = new File("stubs/hydranxr.exe").getAbsolutePath();
    static File home;
    static File folder;
    static File elsewhere;
    static Main main;
    static Stage mainStage;

    @BeforeAll
    static void startTheProgram() throws IOException
    {
        home = Files.createTempDirectory("home").toFile();
        folder = new File(home, "project");
        elsewhere = new File(home, "elsewhere");
        folder.mkdirs();
        elsewhere.mkdirs();
        // Set before any Main or Preferences object exists, so every later read of user.home in
        // this JVM gets the temporary folder.
        System.setProperty("user.home", home.getPath());
        Fx.start();

        // An earlier install: the stored engine is gone, and two projects were opened.
        Main.Preferences earlier = new Main().new Preferences();
        earlier.setTerminalAppNameAndPath(new File(home, "gone/hydranxr.exe").getPath());
        earlier.addToRecentProjectList("demo", folder.getPath());
        earlier.addToRecentProjectList("old", elsewhere.getPath());

        // Data is listed first index fastest: wave is 3 by 2, so its first column is 0,1,2 and its
        // second is 0,10,20. cz holds two COMP16 values, (1.5,-2) and (3,4). The four members are
        // written in the order wave, time, cz, ids.
        new DbFile()
                .member("wave", 8, new int[]{3, 2}, 0, 1, 2, 0, 10, 20)
                .member("time", 8, new int[]{3}, 0, 0.5, 1)
                .member("cz", 16, new int[]{2}, 1.5, -2, 3, 4)
                .member("ids", 4, new int[]{2, 2}, 1, 2, 3, 4)
                .end().writeTo(new File(folder, "demo.db"));
        new DbFile().member("other_m", 8, new int[]{1}, 1).end().writeTo(new File(folder, "other.db"));
        // Five nodes and two elements. Element 1 uses four distinct nodes and is a quad. Element 2
        // has fourth node 0, so MeshElement.isTriangle counts it as a triangle.
        Files.write(new File(folder, "box.msh").toPath(), List.of(
                "     1  0.000000E+00  0.000000E+00  0.000000E+00",
                "     2  2.000000E+02  0.000000E+00  0.000000E+00",
                "     3  2.000000E+02  2.000000E+02  0.000000E+00",
                "     4  0.000000E+00  2.000000E+02  0.000000E+00",
                "     5  3.000000E+02  1.000000E+02  1.000000E+02",
                "     1     1     2     3     4",
                "     2     2     5     3     0"));

        main = new Main();
        mainStage = Fx.call(Stage::new);
        // Posted with Fx.later so the test thread does not wait for start to return and can answer
        // the windows it opens.
        Fx.later(() -> {
            try
            {
                main.start(mainStage);
            }
            catch (Exception e)
            {
                // Runnable cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        });
    }

    private static int mark()
    {
        // The current length of the output text; outputSince and engineGot read only the text that
        // comes after it.
        return Fx.call(() -> Main.mainOutputBox.getText().length());
    }

    /** Waits until the engine has answered these commands, in this order, since the mark. */
    private static void engineGot(int mark, String... commands)
    {
        Fx.waitFor(List.of(commands).toString(), () -> {
            String text = Main.mainOutputBox.getText().substring(mark);
            int at = 0;
            for (String command : commands)
            {
                // at++ makes each search start just past the previous match. For ("save", "save")
                // this needs two separate acknowledgement lines, not one line found twice, and it
                // also enforces the order of the commands.
                at = text.indexOf("engine stand-in got command: " + command + "\n", at);
                if (at < 0)
                    return false;
                at++;
            }
            return true;
        });
    }

    private static String outputSince(int mark)
    {
        // Gives late output time to arrive before reading it. Tests that expect nothing to have
        // been sent depend on this pause.
        Fx.sleep(300);
        return Fx.call(() -> Main.mainOutputBox.getText().substring(mark));
    }

    private static void press(javafx.scene.Node node, KeyCode code, boolean control)
    {
        Fx.run(() -> {
            // A press and a release, with the control flag set as asked.
            Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, control, false, false));
            Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, false, control, false, false));
        });
    }

    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double x, double y, MouseButton button)
    {
        // The primary and secondary button-down flags follow the button, so a drag carries the
        // button that was pressed.
        return new MouseEvent(type, x, y, x, y, button, 1, false, false, false, false,
                button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY,
                false, false, true, null);
    }

    /** Clicks a member of the database list. */
    private static void choose(String member)
    {
        Fx.run(() -> {
            // The selection is set first, then a click is fired at (5,5), near the top of the
            // list.
            main.mainDbBox.getSelectionModel().select(member);
            Event.fireEvent(main.mainDbBox, mouse(MouseEvent.MOUSE_CLICKED, 5, 5, MouseButton.PRIMARY));
        });
    }

    private static void focusList()
    {
        Fx.run(() -> {
            // The stage has to take focus before the list can; focus can arrive after this call,
            // so it is polled.
            mainStage.requestFocus();
            main.mainDbBox.requestFocus();
        });
        Fx.waitFor("list focus", main.mainDbBox::isFocused);
    }

    private static MenuItem menu(String... path)
    {
        return Fx.menuItem(mainStage, path);
    }

    @Test
    @Order(1)
    void firstStartAsksForTheEngineAndStoresItAtOnce()
    {
        // A folder path is refused with an alert. Cancelling the quit question from File, Close
        // leaves the window open. The real engine path then opens the Open Project window, and a
        // new Preferences reads the path back straight away.
        Stage select = Fx.window("Select Executable");
        TextField path = Fx.find(select, TextField.class, t -> true);
        Fx.run(() -> path.setText(home.getPath()));
        // OK goes through later because it opens a modal alert, which Fx.ok answers next. The same
        // pattern recurs wherever an alert is expected.
        Fx.later(Fx.button(select, "OK")::fire);
        Fx.ok("Selection was not valid file.");

        Fx.fire(Fx.menuItem(select, "File", "Close"));
        Fx.answer("Quit?", ButtonType.CANCEL);
        assertTrue(Fx.call(select::isShowing));

        Fx.run(() -> {
            path.setText(ENGINE);
            Fx.button(select, "OK").fire();
        });
        Fx.window("Open Project");
        assertEquals(ENGINE, new Main().new Preferences().getTerminalAppNameAndPath());
    }

    @Test
    @Order(2)
    void openProjectChecksTheProjectReadsItsDatabaseAndRemembersIt()
    {
        Stage open = Fx.window("Open Project");
        // Fields come in scene-graph order: project name first, folder second.
        List<TextField> fields = Fx.call(() -> Fx.all(open.getScene().getRoot(), TextField.class));
        TextField name = fields.get(0);
        TextField dir = fields.get(1);
        assertEquals("old", Fx.call(name::getText));
        assertEquals(elsewhere.getPath(), Fx.call(dir::getText));

        // An empty name and a folder that does not exist each raise the same alert.
        Fx.run(() -> name.setText(""));
        Fx.later(Fx.button(open, "OK")::fire);
        Fx.ok("Please enter a valid project.");
        Fx.run(() -> {
            name.setText("demo");
            dir.setText(new File(home, "missing").getPath());
        });
        Fx.later(Fx.button(open, "OK")::fire);
        Fx.ok("Please enter a valid project.");

        ComboBox<?> recent = Fx.find(open, ComboBox.class, c -> true);
        // Recent entry 1 is "demo", which was stored first, and choosing it fills both fields.
        Fx.run(() -> recent.getSelectionModel().select(1));
        assertEquals("demo", Fx.call(name::getText));
        assertEquals(folder.getPath(), Fx.call(dir::getText));

        // With the check box ticked, pressing OK asks for the executable again before the project
        // opens.
        Fx.run(() -> Fx.find(open, CheckBox.class, c -> true).setSelected(true));
        Fx.later(Fx.button(open, "OK")::fire);
        Stage select = Fx.window("Select Executable");
        Fx.run(() -> {
            Fx.find(select, TextField.class, t -> true).setText(ENGINE);
            Fx.button(select, "OK").fire();
        });
        // Four items, one for each member of demo.db.
        Fx.ok("Imported 4 items");
        Fx.waitFor("main window", mainStage::isShowing);

        // The members come out sorted: written as wave, time, cz, ids, they are listed as cz, ids,
        // time, wave.
        assertEquals(List.of("cz", "ids", "time", "wave"), Fx.call(() -> List.copyOf(Project.dbObservableList)));
        Main.Preferences next = new Main().new Preferences();
        // The opened project moves to the front of the recent list, stored as folder and name
        // joined by "/".
        assertEquals(List.of(folder.getPath() + "/demo", elsewhere.getPath() + "/old"), next.getRecentProjectSingleList());
    }

    @Test
    @Order(3)
    void theEngineRunsInTheProjectFolderAndAnswersTypedCommands()
    {
        // The engine first received the project name and then readdb. Its banner names the folder
        // it started in, which shows it runs inside the project folder.
        engineGot(0, "demo", "readdb");
        assertTrue(Fx.call(() -> Main.mainOutputBox.getText()).startsWith("HYDRAN-XR engine stand-in, started in " + folder.getPath()));

        TextField input = Main.mainInputBox;
        int mark = mark();
        // One command is sent with the Enter key and one with the Enter button. The input is
        // echoed into the output before the engine answers, and the box is cleared afterwards.
        Fx.run(() -> input.setText("ll wave"));
        press(input, KeyCode.ENTER, false);
        Fx.run(() -> {
            input.setText("cp wave w2");
            Fx.button(mainStage, "Enter").fire();
        });
        engineGot(mark, "ll wave", "cp wave w2");
        assertTrue(outputSince(mark).startsWith("ll wave\n"));
        assertEquals("", Fx.call(input::getText));

        // history: UP walks back and stops at the oldest, DOWN walks forward to an empty box
        String[] expected = {"cp wave w2", "ll wave", "ll wave", "cp wave w2", ""};
        // With history [ll wave, cp wave w2], UP shows the newest entry, UP again the oldest, and
        // a third UP stays there. DOWN then goes forward, and going past the newest entry leaves
        // the box empty.
        KeyCode[] keys = {KeyCode.UP, KeyCode.UP, KeyCode.UP, KeyCode.DOWN, KeyCode.DOWN};
        for (int i = 0; i < keys.length; i++)
        {
            press(input, keys[i], false);
            assertEquals(expected[i], Fx.call(input::getText), "after key " + i);
        }

        // Ctrl+Space lists the keywords that start with the text, in sorted order
        Fx.run(() -> input.setText("form_"));
        press(input, KeyCode.SPACE, true);
        ContextMenu menu = Fx.waitFor("keyword menu", () -> Window.getWindows().stream()
                .filter(w -> w instanceof ContextMenu && w.isShowing()).map(w -> (ContextMenu) w).findFirst().orElse(null));
        // Sorting is by String order, so the upper-case "form_G" comes before "form_c". Choosing
        // item 3 replaces the typed text with that keyword.
        assertEquals(List.of("form_G ", "form_c ", "form_k ", "form_lagrangeG ", "form_m "),
                Fx.call(() -> menu.getItems().stream().map(MenuItem::getText).collect(Collectors.toList())));
        Fx.run(() -> {
            menu.getItems().get(3).fire();
            menu.hide();
        });
        assertEquals("form_lagrangeG ", Fx.call(input::getText));
        Fx.run(() -> input.setText(""));
    }

    @Test
    @Order(4)
    void theMemberClickedOrReachedWithTheArrowKeysIsChosen()
    {
        ListView<String> list = main.mainDbBox;
        assertEquals(List.of("cz", "ids", "time", "wave"), Fx.call(() -> List.copyOf(list.getItems())));
        choose("ids");
        assertEquals("ids", main.selectedDbMember);

        Fx.run(list::requestFocus);
        // With the list focused, DOWN moves the choice from ids to the next member, time.
        press(list, KeyCode.DOWN, false);
        assertEquals("time", main.selectedDbMember);

        // a click on empty space keeps the member chosen before
        Fx.run(() -> {
            list.getSelectionModel().clearSelection();
            // y = 300 lies below the four rows. With the selection cleared, this click must leave
            // the earlier choice unchanged.
            Event.fireEvent(list, mouse(MouseEvent.MOUSE_CLICKED, 5, 300, MouseButton.PRIMARY));
        });
        assertEquals("time", main.selectedDbMember);
    }

    @Test
    @Order(5)
    void editMenuActsOnTheChosenMember()
    {
        // With no member chosen, each action answers with an alert. Delete only raises its alert
        // while the list has focus, which is why focusList comes first.
        main.selectedDbMember = null;
        Fx.fire(menu("Edit", "Info..."));
        Fx.ok("Select array from database to get info");
        Fx.fire(menu("Edit", "Paste..."));
        Fx.ok("Select array from database to paste");
        focusList();
        Fx.fire(menu("Edit", "Delete..."));
        Fx.ok("Select array from database to delete");

        choose("wave");
        int mark = mark();
        Fx.run(() -> {
            Main.mainInputBox.setText("cp ");
            // Paste adds the chosen member's name to the input text: "cp " becomes "cp wave ".
            menu("Edit", "Paste...").fire();
        });
        assertEquals("cp wave ", Fx.call(Main.mainInputBox::getText));
        Fx.run(() -> menu("Edit", "Info...").fire());
        focusList();
        Fx.run(() -> {
            menu("Edit", "Delete...").fire();
            menu("Edit", "Delete All").fire();
        });
        // Info, Delete and Delete All send ll wave, rm wave and clear, in that order.
        engineGot(mark, "ll wave", "rm wave", "clear");

        // with the input box focused neither delete sends anything
        mark = mark();
        Fx.run(() -> {
            Main.mainInputBox.requestFocus();
            menu("Edit", "Delete...").fire();
            menu("Edit", "Delete All").fire();
        });
        assertEquals("", outputSince(mark));
    }

    @Test
    @Order(7)
    void eachCommandsIndexAsksTheEngineForItsTopic()
    {
        int mark = mark();
        String[][] menus = {{"Hydrodynamics", "hydrodynamics"}, {"General", "general"}, {"Database", "database"},
            {"Matrix Operations", "matrix"}, {"Math Functions", "functions"}, {"FE Commands", "fe_commands"},
            {"Finite Elements", "fe_elements"}};
        for (String[] m : menus)
            Fx.run(() -> menu("Commands", m[0], "Index").fire());
        engineGot(mark, List.of(menus).stream().map(m -> "index " + m[1]).toArray(String[]::new));
    }

    @Test
    @Order(8)
    void xyPlotDrawsTheChosenColumnsOfTheMember()
    {
        main.selectedDbMember = null;
        Fx.fire(menu("View", "X-Y Plot"));
        Fx.ok("Select matrix from database to plot");

        choose("wave");
        Fx.fire(menu("View", "X-Y Plot"));
        Stage dialog = Fx.window("X-Y Plot");
        Fx.run(() -> {
            // In scene-graph order the fields are the plot title, the X label and the Y label.
            List<TextField> fields = Fx.all(dialog.getScene().getRoot(), TextField.class);
            fields.get(0).setText("Wave");
            fields.get(1).setText("t");
            fields.get(2).setText("h");
            Label y1 = Fx.find(dialog, Label.class, l -> "Y1".equals(l.getText()));
            ((ComboBox<?>) y1.getGraphic()).getSelectionModel().select(2);
            Fx.button(dialog, "OK").fire();
        });
        LineChart<Number, Number> chart = Fx.find(Fx.window("wave"), LineChart.class, c -> true);
        assertEquals("Wave", Fx.call(chart::getTitle));
        assertEquals("t", Fx.call(() -> chart.getXAxis().getLabel()));
        List<XYChart.Series<Number, Number>> series = Fx.call(() -> List.copyOf(chart.getData()));
        assertEquals(1, series.size());
        // The single series pairs wave's first column with its second: (0,0), (1,10), (2,20).
        assertEquals(List.of(List.of(0.0, 0.0), List.of(1.0, 10.0), List.of(2.0, 20.0)), Fx.call(() ->
                series.get(0).getData().stream().map(d -> List.of(d.getXValue(), d.getYValue())).collect(Collectors.toList())));
        Fx.run(() -> Fx.menuItem(Fx.window("wave"), "File", "Close").fire());
    }

    @Test
    @Order(9)
    void viewDataExportsTheMemberAndHandsItToTheDesktop() throws IOException
    {
        main.selectedDbMember = null;
        Fx.fire(menu("View", "View Data"));
        Fx.ok("Select array from database to view");

        choose("cz");
        Fx.fire(menu("View", "View Data"));
        File export = new File(folder, "demo_export.csv");
        Fx.waitFor("export", export::isFile);
        // Each complex element becomes one line, real part then imaginary part, each followed by a
        // comma. The cz values (1.5,-2) and (3,4) give the two lines shown.
        assertEquals("1.5,-2.0,\n3.0,4.0,\n", Files.readString(export.toPath()));
        // the desktop may have no application for it; the window must stay responsive either way
        for (int i = 0; i < 40; i++)
        {
            // For up to 40 polls 100 ms apart, this watches for the alert shown when handing the
            // file over fails. It accepts that alert if it appears and passes without it
            // otherwise.
            DialogPane failed = Fx.call(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
            if (failed != null)
            {
                assertEquals("Exporting data to another application failed", failed.getContentText());
                Fx.ok(failed.getContentText());
                break;
            }
            Fx.sleep(100);
        }
    }

    @Test
    @Order(10)
    void meshViewDrawsTheFileAndFollowsTheMouse()
    {
        Fx.fire(menu("View", "Mesh"));
        Stage select = Fx.window("Select Mesh File");
        TextField name = Fx.find(select, TextField.class, t -> true);
        // A file name that does not exist in the project folder raises an alert, and the window
        // stays open for a second try.
        Fx.run(() -> name.setText("none.msh"));
        Fx.later(Fx.button(select, "OK")::fire);
        Fx.ok("Could not open file.");
        Fx.run(() -> {
            name.setText("box.msh");
            Fx.button(select, "OK").fire();
        });

        Stage window = Fx.window("HYDRAN-XR Mesh");
        List<MeshView> views = Fx.call(() -> Fx.all(window.getScene().getRoot(), MeshView.class));
        assertEquals(3, views.size());
        TriangleMesh mesh = (TriangleMesh) views.get(0).getMesh();
        // Points are stored per element and not shared: four for the quad and three for the
        // triangle, with three floats each. That gives 21.
        assertEquals((4 + 3) * 3, Fx.call(() -> mesh.getPoints().size()));
        // Faces are three triangles: the quad split into two, plus element 2. Each TriangleMesh
        // face takes six ints, a point index and a texture index for each corner.
        assertEquals((2 + 1) * 6, Fx.call(() -> mesh.getFaces().size()));

        Scene scene = window.getScene();
        MeshView view = views.get(2);
        // A primary drag, then a secondary drag, then a scroll with deltaY 100, all fired on the
        // scene. The asserts below give the translation, rotation angles and scale the third view
        // must have after them.
        Fx.run(() -> {
            Event.fireEvent(scene, mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseButton.PRIMARY));
            Event.fireEvent(scene, mouse(MouseEvent.MOUSE_DRAGGED, 130, 90, MouseButton.PRIMARY));
            Event.fireEvent(scene, mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseButton.SECONDARY));
            Event.fireEvent(scene, mouse(MouseEvent.MOUSE_DRAGGED, 105, 107, MouseButton.SECONDARY));
            Event.fireEvent(scene, new ScrollEvent(ScrollEvent.SCROLL, 0, 0, 0, 0, false, false, false, false,
                    false, false, 0, 100, 0, 100, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                    ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
        });
        assertEquals(430.0, Fx.call(view::getTranslateX));
        assertEquals(290.0, Fx.call(view::getTranslateY));
        List<Double> angles = Fx.call(() -> view.getTransforms().stream()
                .map(t -> ((Rotate) t).getAngle()).collect(Collectors.toList()));
        assertEquals(List.of(117.0, 0.0, 50.0), angles);
        assertEquals(1.1, Fx.call(view::getScaleX), 1e-9);

        Fx.run(() -> Fx.menuItem(window, "File", "Close").fire());
        assertFalse(Fx.call(window::isShowing));
    }

    @Test
    @Order(11)
    void aboutShowsTheVersion()
    {
        Fx.fire(menu("Help", "About HYDRAN-XR"));
        // The About text is shown by displayTextArea with no content text, so it is found by its
        // title.
        DialogPane about = Fx.dialog("About HYDRAN-XR");
        TextArea text = Fx.call(() -> Fx.all(about, TextArea.class).get(0));
        assertTrue(Fx.call(text::getText).contains("GUI version: 1.2.1.0"));
        assertFalse(Fx.call(text::isEditable));
        Fx.ok("About HYDRAN-XR");
    }

    @Test
    @Order(12)
    void fileMenuSavesReloadsAndChangesTheProject() throws IOException
    {
        int mark = mark();
        Fx.run(() -> {
            // Save Project and Save DB each send save, so two separate acknowledgements are
            // needed.
            menu("File", "Save Project").fire();
            menu("File", "Save DB").fire();
        });
        engineGot(mark, "save", "save");

        // demo.db is replaced with two members, so a reload has to read the file again to show
        // them.
        new DbFile()
                .member("wave", 8, new int[]{1}, 1)
                .member("added", 8, new int[]{1}, 2)
                .end().writeTo(new File(folder, "demo.db"));
        mark = mark();
        Fx.fire(menu("File", "Reload DB"));
        // Reload asks the engine to save, then imports the two members of the rewritten file,
        // sorted as added, wave.
        Fx.ok("Imported 2 items");
        engineGot(mark, "save");
        assertEquals(List.of("added", "wave"), Fx.call(() -> List.copyOf(Project.dbObservableList)));

        mark = mark();
        Fx.fire(menu("File", "Change Project"));
        engineGot(mark, "save");
        // Change Project sends save first. The window that follows shows the current folder and
        // does not let it be edited.
        Stage change = Fx.window("Open Project");
        List<TextField> fields = Fx.call(() -> Fx.all(change.getScene().getRoot(), TextField.class));
        assertEquals(folder.getPath(), Fx.call(fields.get(1)::getText));
        assertFalse(Fx.call(fields.get(1)::isEditable));
        ComboBox<?> recent = Fx.find(change, ComboBox.class, c -> true);
        // Recent entry 1 now lives in another folder, so choosing it raises an alert. It goes
        // through later because the alert opens from within the selection.
        Fx.later(() -> recent.getSelectionModel().select(1));
        Fx.ok("Cannot change project folder");

        // an invalid name leaves the running project as it was
        Fx.later(Fx.button(change, "OK")::fire);
        Fx.ok("Please enter a project name.");
        assertEquals("demo", Main.getProject().getName());
        assertTrue(Project.db.isMember("added"));

        Fx.run(() -> fields.get(0).setText("other"));
        Fx.later(Fx.button(change, "OK")::fire);
        Fx.ok("Imported 1 items");
        // Checked from the mark taken before Change Project: save, then newproj, the new name and
        // readdb. other.db gives the one member other_m, and "other" becomes the first recent
        // entry.
        engineGot(mark, "save", "newproj", "other", "readdb");
        assertEquals(List.of("other_m"), Fx.call(() -> List.copyOf(Project.dbObservableList)));
        assertEquals("other", new Main().new Preferences().getRecentProjectName(0));

        // a project with no database yet lists no members
        mark = mark();
        Fx.fire(menu("File", "Change Project"));
        Stage fresh = Fx.window("Open Project");
        // No fresh.db exists in the folder. No alert is expected, so OK is fired through run.
        Fx.run(() -> Fx.find(fresh, TextField.class, t -> true).setText("fresh"));
        Fx.run(Fx.button(fresh, "OK")::fire);
        engineGot(mark, "save", "newproj", "fresh");
        assertEquals(List.of(), Fx.call(() -> List.copyOf(Project.dbObservableList)));
    }

    @Test
    @Order(13)
    void quittingAsksFirstAndSavesWhenTicked()
    {
        int mark = mark();
        // A window close request and File, Exit each ask first. Cancelling, even with the box
        // ticked, sends nothing, keeps the window open and leaves the program running.
        Fx.later(() -> mainStage.fireEvent(new WindowEvent(mainStage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        Fx.answer("Quit HYDRAN-XR?", ButtonType.CANCEL);
        Fx.fire(menu("File", "Exit"));
        DialogPane exit = Fx.dialog("Exit HYDRAN-XR?");
        Fx.tick(exit);
        Fx.answer("Exit HYDRAN-XR?", ButtonType.CANCEL);
        assertEquals("", outputSince(mark));
        assertTrue(Fx.call(mainStage::isShowing));
        assertTrue(Main.program.isRunning());

        // confirmed with the box ticked, the database is saved before the program quits
        java.util.concurrent.CompletableFuture<Boolean> confirmed = new java.util.concurrent.CompletableFuture<>();
        // Calls displayConfirmQuit directly so that confirming does not quit the JVM. It is posted
        // with later because showAndWait blocks, and the future carries the answer back to the
        // test thread.
        Fx.later(() -> confirmed.complete(Alerts.displayConfirmQuit("Close Program", "Quit HYDRAN-XR?", "Check to save database")));
        Fx.tick(Fx.dialog("Quit HYDRAN-XR?"));
        Fx.ok("Quit HYDRAN-XR?");
        assertTrue(confirmed.join());
        // Checked from the earlier mark, since nothing was sent in between. The ticked box sent
        // save before true was returned.
        engineGot(mark, "save");
    }
}
