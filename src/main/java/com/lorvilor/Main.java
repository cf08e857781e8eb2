/*
 * Runs a JavaFX front end for an external command-line program. Start-up runs in a fixed order,
 * each step needing the one before: build the keyword set, load the saved preferences, make sure
 * an executable path is known, then hold in a modal dialog until a valid Project is chosen.
 * mainScene then starts a Program with that executable and the project folder, sends it the
 * project name (and "readdb" when the database has entries), builds the main window and starts a
 * 250 ms Timeline. On each tick the Timeline moves the program's buffered output into the output
 * box, and when the program stops running it closes the whole application. The static fields
 * project, program, preferences, the input/output boxes and the command history are shared by the
 * dialogs, the menu classes and both callCommand methods; preferences are saved field by field to
 * a file in a per-user folder.
 */
package com.lorvilor;

import com.lorvilor.manoa.manoa_db.ManoaDB;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.TreeSet;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Keeps the live session in static fields so the static callCommand, the nested menu classes and
 * the polling Timeline all reach the same input box, output box, history, project and program. The
 * static project field above is null until the OK button of the start-up dialog accepts a valid
 * Project; mainScene reads it, so that dialog must finish first.
 */
public class Main extends Application {
    /**
     * Fixed name used for the window title and inside the quit prompts, e.g. "Quit HYDRAN-XR?"
     * from the close handler in start.
     */
    public static final String PROGRAM_NAME = "HYDRAN-XR";
    /**
     * Assigned from PROGRAM_NAME as the first step of start, before the Preferences constructor
     * runs, because that constructor and every dialog use it as the title of their alerts and
     * confirmations.
     */
    public static String windowTitle;
    /**
     * Built by createMainScene and installed on the primary stage by mainScene.
     */
    private static Scene mainScene;
    /**
     * Overwritten each time one of the two project dialogs is built; it only holds the scene of
     * the most recently opened project dialog.
     */
    private static Scene projectDirectoryScene;
    /**
     * The primary stage passed to start; the directory and file choosers opened from the project
     * and executable dialogs use it as their owner window.
     */
    private static Stage mainWindow;

    // related to the current Project
    protected static Project project;
    /**
     * Null until mainScene constructs it, which is why closeProgram checks for null: the start-up
     * project and executable dialogs can call closeProgram before any Program exists.
     * updateProgram and both callCommand methods use it without a check, which holds because the
     * Timeline and the input box only exist once mainScene has assigned it.
     */
    public static Program program = null;                /** CLI application to run commands */
    /**
     * Created and started in mainScene, firing every 250 ms on the JavaFX application thread;
     * closeProgram ends the process with System.exit, which ends the Timeline along with it.
     */
    private static Timeline programTimeline;
    /**
     * Starts empty; start either copies a still-valid path from preferences or fills it through
     * findTerminalApp. mainScene passes it to the Program constructor, and it is written back into
     * preferences whenever the picker has run.
     */
    private static String terminalAppNameAndPath = "";

    // preferences
    public static Preferences preferences;

    // sorted set of hydranxr keywords to use in context sensitive menu
    private static TreeSet<String>  commandKeyWords;

    // controls in main screen
    static TextField mainInputBox;
    /**
     * Static, together with mainInputBox above, so the static callCommand can echo text and clear
     * the input; both are replaced when createMainScene runs, so callCommand must not run before
     * that.
     */
    static TextArea mainOutputBox;
    /**
     * The following controls are instance fields, created in createMainScene and read by the
     * handlers of the menu classes, which as inner classes reach this Main instance.
     */
    Button mainEnter;
    /**
     * Shows Project.dbObservableList directly, so entries appear and disappear as that list
     * changes, without any refresh code here.
     */
    ListView<String> mainDbBox;
    Label mainCommandHistoryLabel;
    Label mainDbBoxLabel;
    /**
     * Name of the last database entry picked in mainDbBox; null until the user picks one. The
     * handlers that set it only store non-null selections, so it keeps the earlier name when a
     * later click selects nothing. The View and Edit menu actions show an alert instead of running
     * while it is null.
     */
    String selectedDbMember;

    // stack for input box
    private static ArrayList<String>    commandStack;
    /**
     * History of non-empty commands, oldest at index 0, held in the static commandStack above,
     * with commandStackPos as the UP/DOWN cursor. After a command is entered the cursor equals the
     * list size, one past the newest entry, so the first UP returns the newest command.
     */
    private static int                  commandStackPos;
    /**
     * Set to false by a move back and to true by a move forward or a newly entered command.
     */
    private static boolean              commandStackTraverseForward = true;

    /**
     * launch starts the JavaFX runtime, which creates the Main instance and calls start on the
     * JavaFX application thread; it returns only after the application has exited.
     */
    public static void main(String[] args) {
        launch(args);
    }

    /**
     * The steps of start run in order: the keywords and preferences must exist before any dialog
     * asks isWindows/isMac, the executable path must be known before mainScene builds the Program,
     * and selectAndOpenProject blocks in showAndWait until a valid project exists or the user
     * quits.
     */
    @Override
    public void start(Stage primaryStage) throws Exception{
        windowTitle = PROGRAM_NAME;
        mainWindow = primaryStage;

        mainWindow.setTitle(windowTitle);
        // The close request is consumed so the window does not close by default; it only goes away
        // through closeProgram after the user confirms, and declining leaves the main window and
        // program running. The third argument is the label of a checkbox that the Alerts dialog
        // shows.
        mainWindow.setOnCloseRequest(event -> {
            event.consume();
            if (Alerts.displayConfirmQuit("Close Program",
                String.format("Quit %s?", PROGRAM_NAME), "Check to save database")) closeProgram();
            });

        // Built once here; only the Ctrl+Space context menu of the input box reads the resulting
        // set.
        hydranxrKeyWords();

        // The constructor reads the preferences file or creates it with default paths, and may
        // already show alerts, so windowTitle has to be set above. The result goes into the static
        // preferences field that every later dialog and menu constructor queries for the operating
        // system.
        preferences = new Preferences();

        // Icons are set only when the Windows branch is taken. Both sizes are added so the
        // platform can pick the one that fits the title bar; the paths are resources at the root
        // of the class path.
        if (preferences.isWindows()) {      // Windows only
            // used in Windows title bar only
            Image icon = new Image("/HYDRAN-XR-32x32.png");
            mainWindow.getIcons().add(icon);
            icon = new Image("/HYDRAN-XR-16x16.png");
            mainWindow.getIcons().add(icon);
        }

        // A stored path that still names an existing regular file is kept as it is. Otherwise the
        // executable picker opens, and the chosen path is saved to the preferences file right away
        // so the next start can skip the dialog.
        if ((new File(preferences.getTerminalAppNameAndPath())).isFile()) {
            terminalAppNameAndPath = preferences.getTerminalAppNameAndPath();
        } else {
            findTerminalApp();
            preferences.setTerminalAppNameAndPath(terminalAppNameAndPath);
            preferences.serializePrefs();
        }

        // Blocks until the project dialog closes with a valid project; if the user quits from it,
        // closeProgram ends the process and the next line is not reached.
        selectAndOpenProject();
        // Starts the external program and shows the main window; it needs project and
        // terminalAppNameAndPath as set by the steps above.
        mainScene();
    }

    /**
     * Static access to the current project for code outside this class; it returns null until the
     * start-up dialog has accepted a project.
     */
    public static Project getProject() {
        return project;
    }

    /**
     * The shutdown path used by every quit action. It asks a still-running program to quit and
     * waits for it to end before exiting the JVM. When updateProgram calls it because the program
     * has already stopped, isRunning is false and no quit is sent.
     */
    private void closeProgram() {
        if (program != null && program.isRunning()) {
            program.quit();
            program.waitTermination();
        }
        // Platform.exit shuts down the JavaFX toolkit, and System.exit(0) then ends the JVM, which
        // also stops the polling Timeline and any helper threads started by the menus.
        Platform.exit();
        System.exit(0);
    }

    /**
     * Builds the main window's controls, layout, menus and key handling. Called from mainScene, it
     * resets the history to empty with the cursor at 0 and creates new static input and output
     * boxes, so it must run before any command can be sent through callCommand.
     */
    private void createMainScene() {
        // initialize command stack
        commandStack = new ArrayList<>();
        commandStackPos = 0;
        // controls
        mainInputBox = new TextField();
        mainOutputBox = new TextArea();

        mainInputBox.setPromptText("Type a command here");
        // The output box is read only; Menlo on Mac and Consolas elsewhere are monospaced fonts,
        // so columns of numbers printed by the program line up.
        mainOutputBox.setEditable(false);
        if (preferences.isMac())
            mainOutputBox.setStyle("-fx-font-family: Menlo; -fx-font-size: 12;");
        else
            mainOutputBox.setStyle("-fx-font-family: Consolas; -fx-font-size: 14;");
        mainEnter = new Button("Enter");

        // The menu constructors read preferences, and their handlers use the static boxes and
        // mainDbBox when they fire. The boxes are created above; mainDbBox is assigned further
        // down, before any menu action can run.
        Menu mainFileMenu = new MainScreenFileMenu();
        Menu mainEditMenu = new MainScreenEditMenu();
        Menu mainViewMenu = new MainScreenViewMenu();
        Menu mainCommandsMenu = new MainScreenCommandsMenu();
        Menu mainHelpMenu = new MainScreenHelpMenu();
        MenuBar mainMenu = new MenuBar();
        mainMenu.getMenus().addAll(mainFileMenu, mainEditMenu, mainViewMenu, mainCommandsMenu, mainHelpMenu);
        // On macOS this moves the menus to the screen's menu bar; on platforms without a system
        // menu bar it stays at the top of the window.
        mainMenu.setUseSystemMenuBar(true);

        // One context menu for the input box, refilled by getContextKeyWords each time Ctrl+Space
        // is pressed rather than built once.
        ContextMenu cm = new ContextMenu();

        // command input box has label and enter button
        HBox commandBox = new HBox(10);
        // Only the input field grows with the window width; the Enter button keeps its natural
        // size at the right.
        HBox.setHgrow(mainInputBox, Priority.ALWAYS);
        commandBox.getChildren().addAll(mainInputBox, mainEnter);

        // command history box has label, output box, and command input box
        mainCommandHistoryLabel = new Label("Command History");
        VBox commandHistoryBox = new VBox(10);
        commandHistoryBox.setPadding(new Insets(10, 10, 10, 10));
        commandHistoryBox.getChildren().addAll(mainCommandHistoryLabel, mainOutputBox, commandBox);
        // The output box takes all spare vertical space, so the label stays on top and the input
        // row stays at the bottom when the window is resized.
        VBox.setVgrow(mainOutputBox, Priority.ALWAYS);

        // database box has label and listview
        mainDbBoxLabel = new Label("Database");
        mainDbBox = new ListView<>(Project.dbObservableList);
        // Single selection, so selectedDbMember always refers to exactly one entry.
        mainDbBox.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        // Both the mouse and the keyboard update the choice, so moving through the list with the
        // arrow keys also changes the target of the View and Edit actions. The null check keeps
        // the previous choice when a click lands below the last entry.
        mainDbBox.setOnMouseClicked(event -> {
            if (mainDbBox.getSelectionModel().getSelectedItem() != null)
                selectedDbMember = mainDbBox.getSelectionModel().getSelectedItem();
        });

        mainDbBox.setOnKeyReleased(event -> {
            if (mainDbBox.getSelectionModel().getSelectedItem() != null)
                selectedDbMember = mainDbBox.getSelectionModel().getSelectedItem();
        });

        VBox databaseBox = new VBox(10);
        // No right padding, since the command history box next to it already has a 10 pixel left
        // inset.
        databaseBox.setPadding(new Insets(10, 0, 10, 10));
        databaseBox.getChildren().addAll(mainDbBoxLabel, mainDbBox);
        VBox.setVgrow(mainDbBox, Priority.ALWAYS);
        // Preferred width of the database column; the centre region gets the remaining width of
        // the BorderPane.
        databaseBox.setPrefWidth(250);

        // the main border pane has menu, command history, and database
        BorderPane mainBorderPane = new BorderPane();
        // BorderPane layout: menus on top, database list on the left, and the history with the
        // input row filling the centre.
        mainBorderPane.setCenter(commandHistoryBox);
        mainBorderPane.setTop(mainMenu);
        mainBorderPane.setLeft(databaseBox);

        // enter button callback
        mainEnter.setOnAction(e -> callCommand());

        // Ctrl+Space is matched in the default branch below because SPACE is not one of the keys
        // the switch handles directly.
        KeyCodeCombination controlSpaceKeyCombo = new KeyCodeCombination(KeyCode.SPACE,
                KeyCombination.CONTROL_DOWN);

        // set key presses for command input box
        mainInputBox.setOnKeyPressed(key -> {
            // The Enter button handler above and the ENTER key both call the same instance
            // callCommand. UP and DOWN replace the text with a history entry and move the caret to
            // the end. Trace with history [a, b]: UP gives "b", UP gives "a", a further UP stays
            // on "a"; DOWN then gives "b", and the next DOWN gives an empty box.
            switch (key.getCode()) {
                case ENTER:
                    callCommand();
                    break;
                case UP:
                    mainInputBox.setText(getPreviousCommand());
                    mainInputBox.end();
                    break;
                case DOWN:
                    mainInputBox.setText(getNextCommand());
                    mainInputBox.end();
                    break;
                default:
                    if (controlSpaceKeyCombo.match(key)) {
                        // context sensitive hidden menu
                        getContextKeyWords(cm, mainInputBox.getText());
                        // Shown at the bottom edge of the input box with no offset, so the list
                        // drops directly below the typed text.
                        cm.show(mainInputBox, Side.BOTTOM, 0, 0);
                    }
            }
        });

        // finalize main scene
        mainScene = new Scene(mainBorderPane, 1e3, 6e2);
    }

    // context sensitive menu
    private void getContextKeyWords(ContextMenu menu, String text) {
        // Rebuilds the context menu from scratch: the old items are cleared first so matches from
        // an earlier Ctrl+Space do not pile up. The prefix test is case sensitive, and items come
        // in TreeSet order. Each keyword ends with a space, so "hyd_wave " typed with its trailing
        // space matches only that keyword and not "hyd_wave_dispersion ".
        menu.getItems().clear();
        for (String keyWord : commandKeyWords) {
            if (keyWord.startsWith(text)) {
                MenuItem mi = new MenuItem(keyWord);
                // Without this, JavaFX would take the first underscore in names like "hyd_wave" as
                // a mnemonic marker and not display it.
                mi.setMnemonicParsing(false);
                // item in menu clicked on then puts text into command box
                mi.setOnAction(event -> {
                    // Replaces the whole input rather than inserting at the caret; with the
                    // keyword's trailing space, the user can type arguments straight away.
                    mainInputBox.setText(keyWord);	// put keyword into input box
                    mainInputBox.end();				// cursor at end
                });
                menu.getItems().add(mi);
            }
        }
    }

    // called by timeline every 1/4 second
    private void updateProgram() {
        // Runs from the Timeline on the JavaFX application thread, so the TextArea is only changed
        // on that thread. Buffered text is appended in one piece and the buffer is then emptied
        // with setLength(0), so the next tick only shows new output. Once the program reports it
        // is no longer running, for example after a quit command, the whole GUI exits.
        if (program.getOutputBuffer().length() > 0) {
            mainOutputBox.appendText(program.getOutputBuffer().toString());
            program.getOutputBuffer().setLength(0);
        }
        if (!program.isRunning()) {
            closeProgram();
        }
    }

    /**
     * The Enter path from the input box. An empty line is not stored in the history but is still
     * echoed as a blank line and sent to the program. A non-empty command moves the cursor to one
     * past the newest entry, so navigation restarts from the newest command.
     */
    private void callCommand() {
        String command = mainInputBox.getText();
        if (command.length() > 0) {
            commandStack.add(command);
            commandStackPos = commandStack.size();
            commandStackTraverseForward = true;
        }
        // The command is echoed into the output box before it is sent, so it appears above
        // whatever output the next Timeline tick appends.
        mainOutputBox.appendText(command + "\n");
        program.callCommand(command);
        mainInputBox.clear();
    }

    /**
     * Static twin of the method above, used by menu items and by the project switch, so commands
     * they send are echoed and kept in the history as if typed. It needs createMainScene to have
     * run, since it uses the static boxes and the history list.
     */
    public static void callCommand(String command) {
        if (command.length() > 0) {
            commandStack.add(command);
            commandStackPos = commandStack.size();
            commandStackTraverseForward = true;
        }
        mainOutputBox.appendText(command + "\n");
        program.callCommand(command);
        mainInputBox.clear();
    }

    /**
     * Walks back through the history. An empty history gives "", so UP just clears the box. At
     * index 0 it keeps returning the oldest entry without moving. Otherwise it decrements first,
     * so from the resting position equal to the list size the first call returns the newest
     * command.
     */
    private String getPreviousCommand() {
        commandStackTraverseForward = false;
        if (commandStack.isEmpty()) return "";
        if (commandStackPos == 0) return commandStack.get(0);
        return commandStack.get(--commandStackPos);
    }

    /**
     * Walks forward. From the last entry, or from the resting position one past it, it sets the
     * cursor to the list size and returns "", so DOWN past the newest command gives an empty box.
     * Trace with size 3 and cursor 1: the cursor becomes 2 and the entry at index 2 is returned;
     * the next DOWN returns "" and sets the cursor to 3.
     */
    private String getNextCommand() {
        commandStackTraverseForward = true;
        if (commandStack.isEmpty()) return "";
        if (commandStackPos >= commandStack.size() - 1) {   // at end of stack or beyond
            commandStackPos = commandStack.size();
            return "";
        }
        return commandStack.get(++commandStackPos);
    }

    // open pre-existing or create new database and window for commands
    private void selectAndOpenProject() {
        // Builds and shows the modal start-up dialog that asks for a project name and folder.
        // Closing it, or using File > Close, asks to quit the whole application, since mainScene
        // cannot run without a project. Application-modal blocks input to every other window while
        // it is open.
        Stage window = new Stage();
        window.initModality(Modality.APPLICATION_MODAL);
        window.setTitle("Open Project");
        window.setMinWidth(320);
        if (preferences.isWindows()) {      // Windows only
            // used in Windows title bar only
            Image icon = new Image("/HYDRAN-XR-32x32.png");
            window.getIcons().add(icon);
            icon = new Image("/HYDRAN-XR-16x16.png");
            window.getIcons().add(icon);
        }
        // The close request is consumed; the dialog only closes when the user confirms, and then
        // the whole application exits through closeProgram.
        window.setOnCloseRequest(e -> {
                e.consume();
                if (Alerts.displayConfirm(windowTitle, "Quit?")) {
                    window.close();
                    closeProgram();
                }
                });

        Label labelProjectName = new Label("Project Name");
        TextField txtFieldProjectName = new TextField();
        txtFieldProjectName.setPromptText("Project Name");
        Label labelProjectDirectory = new Label("Project Folder");
        TextField txtFieldProjectDirectory = new TextField();
        txtFieldProjectDirectory.setPromptText("Project Folder");

        // preset text fields with most recent project if it exists
        if (preferences.getNumberOfProjects() > 0) {
            // Index 0 is the most recently used project, because addToRecentProjectList inserts
            // new entries at the front.
            txtFieldProjectName.setText(preferences.getRecentProjectName(0));
            txtFieldProjectDirectory.setText(preferences.getRecentProjectFolderName(0));
        }

        Label labelRecentProjects = new Label("Recent");
        // Each entry reads folder + "/" + name, in the same order as the stored recent list, so a
        // position in this list is also a position in preferences; folder "/work" with name "beam"
        // shows as "/work/beam".
        ObservableList<String> list =
                FXCollections.observableArrayList(preferences.getRecentProjectSingleList());
        ComboBox recentProjectsComboBox = new ComboBox(list);

        // Maps the chosen string back to its position in the list and fills both fields from that
        // recent entry, overwriting anything typed.
        recentProjectsComboBox.setOnAction(e -> {
            final int i = list.indexOf(recentProjectsComboBox.getValue());
            txtFieldProjectName.setText(preferences.getRecentProjectName(i));
            txtFieldProjectDirectory.setText(preferences.getRecentProjectFolderName(i));
        });

        // change computational engine check box
        final CheckBox compEngineCheckBox = new CheckBox("Change computational engine");
        // When ticked, OK opens the executable picker again even though a valid path is already
        // stored.
        compEngineCheckBox.setMinWidth(100.0);
        compEngineCheckBox.setSelected(false);

        // OK Button
        Button btnOK = new Button("OK");
        // As the default button, OK fires when Enter is pressed anywhere in the dialog.
        btnOK.setDefaultButton(true);
        // Directory Button
        Button btnPickDirectory = new Button ("...");

        // final grid for window
        GridPane grid = new GridPane();
        // Grid positions as (column, row): labels in column 0, text fields in column 1, the folder
        // "..." button in column 2 of row 1, and OK in column 3 of row 3, level with the checkbox.
        grid.setHgap(10.0);
        grid.setVgap(10.0);
        grid.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
        grid.add(labelProjectName, 0, 0);
        grid.add(txtFieldProjectName, 1, 0);
        grid.add(labelProjectDirectory, 0, 1);
        grid.add(txtFieldProjectDirectory, 1, 1);
        grid.add(btnPickDirectory, 2, 1);
        grid.add(labelRecentProjects, 0, 2);
        grid.add(recentProjectsComboBox, 1, 2);
        grid.add(compEngineCheckBox, 0, 3);
        grid.add(btnOK, 3, 3);

        HBox menuHBox = new HBox();
        MenuBar menuBar = new MenuBar();
        // Binding the preferred width to the window width stretches the menu bar across the whole
        // dialog.
        menuBar.prefWidthProperty().bind(window.widthProperty());
        // file menu of program
        Menu openProjectFileMenu = new OpenProjectFileMenu(window);
        // Its Close item behaves like the window's close button: confirm, then exit the
        // application.
        menuBar.getMenus().add(openProjectFileMenu);
        menuBar.setUseSystemMenuBar(true);
        menuHBox.getChildren().add(menuBar);

        VBox vb = new VBox();
        vb.getChildren().addAll(menuHBox, grid);

        projectDirectoryScene = new Scene(vb);
        window.setScene(projectDirectoryScene);

        // button to select from file explorer
        btnPickDirectory.setOnAction(e -> {
            // A cancelled chooser returns null, so the folder field keeps its previous text.
            final DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Choose Project Directory");
            final File selectedDirectory = chooser.showDialog(mainWindow);
            if (selectedDirectory != null) {
                txtFieldProjectDirectory.setText(selectedDirectory.toString());
            }
        });	// end btnPickDirectory

        btnOK.setOnAction(e -> {
            // The executable is chosen again, and its path saved, before the project is built, so
            // Program later gets the new path.
            if (compEngineCheckBox.isSelected()) {
                findTerminalApp();
                preferences.setTerminalAppNameAndPath(terminalAppNameAndPath);
                preferences.serializePrefs();
            }
            // Both fields are passed as typed; Project.isValid decides whether they name a usable
            // project. On success the database is loaded, the pair moves to the front of the
            // recent list (which saves preferences), and closing the window lets showAndWait
            // return to start. On failure an alert is shown and the dialog stays open.
            project = new Project(txtFieldProjectName.getText(), txtFieldProjectDirectory.getText());
            if (project.isValid()) {
                project.loadDatabase();
                preferences.addToRecentProjectList(txtFieldProjectName.getText(), txtFieldProjectDirectory.getText());
                window.close();
            } else {
                Alerts.displayAlert("Select Project", "Please enter a valid project.");
            }
        });

        // Blocks start until the dialog closes, either after a valid OK or through the process
        // exiting on quit.
        window.showAndWait();
    }

    /**
     * Dialog for File > Change Project while the program is running. The folder field is read-only
     * and holds the current project's folder, the one mainScene started the program with, so only
     * the project name can change. Closing it just closes it, unlike the start-up dialog.
     */
    private void selectAndOpenProjectOnly() {
        Stage window = new Stage();
        window.initModality(Modality.APPLICATION_MODAL);
        window.setTitle("Open Project");
        window.setMinWidth(320);
        if (preferences.isWindows()) {      // Windows only
            // used in Windows title bar only
            Image icon = new Image("/HYDRAN-XR-32x32.png");
            window.getIcons().add(icon);
            icon = new Image("/HYDRAN-XR-16x16.png");
            window.getIcons().add(icon);
        }
        window.setOnCloseRequest(e -> window.close());

        Label labelProjectName = new Label("Project Name");
        // The name field starts empty here; it is filled by typing or from a recent entry whose
        // folder matches.
        TextField txtFieldProjectName = new TextField();
        txtFieldProjectName.setPromptText("Project Name");

        Label labelProjectDirectory = new Label("Project Folder");
        TextField txtFieldProjectDirectory = new TextField(project.getProjectDirectory());
        txtFieldProjectDirectory.setEditable(false);

        Label labelRecentProjects = new Label("Recent");
        ObservableList<String> list =
                FXCollections.observableArrayList(preferences.getRecentProjectSingleList());
        ComboBox recentProjectsComboBox = new ComboBox(list);

        // A recent entry is accepted only when its folder string equals the current folder exactly
        // (compareTo == 0). With current folder "/work", an entry from "/other" is refused with an
        // alert and the name field is left unchanged.
        recentProjectsComboBox.setOnAction(e -> {
            final int i = list.indexOf(recentProjectsComboBox.getValue());
            // take the project name only if the project folder is the same
            if (preferences.getRecentProjectFolderName(i).compareTo(project.getProjectDirectory()) == 0)
                txtFieldProjectName.setText(preferences.getRecentProjectName(i));
            else {
                Alerts.displayAlert("Changing Projects", "Cannot change project folder");
            }
        });

        // OK Button
        Button btnOK = new Button("OK");
        // OK is the default button, so Enter in the name field confirms.
        btnOK.setDefaultButton(true);
        // Cancel Button
        Button btnCancel = new Button("Cancel");

        // final grid for window
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10, 10, 10, 10));
        grid.add(labelProjectName, 0, 0);
        grid.add(txtFieldProjectName, 1, 0);
        grid.add(labelProjectDirectory, 0, 1);
        grid.add(txtFieldProjectDirectory, 1, 1);
        grid.add(labelRecentProjects, 0, 2);
        grid.add(recentProjectsComboBox, 1, 2);
        grid.add(btnCancel, 2, 3);
        grid.add(btnOK, 3, 3);

        HBox menuHBox = new HBox();
        MenuBar menuBar = new MenuBar();
        menuBar.prefWidthProperty().bind(window.widthProperty());
        // file menu of program
        Menu openProjectOnlyFileMenu = new OpenProjectOnlyFileMenu(window);
        menuBar.getMenus().add(openProjectOnlyFileMenu);
        menuBar.setUseSystemMenuBar(true);
        menuHBox.getChildren().add(menuBar);

        VBox vb = new VBox();
        vb.getChildren().addAll(menuHBox, grid);

        projectDirectoryScene = new Scene(vb);
        window.setScene(projectDirectoryScene);

        // The old name and the static Project.db are kept so both can be restored if the new name
        // is rejected. On success the program gets "newproj" and then the new name, the same order
        // mainScene uses at start-up, the database is cleared and reloaded, and "readdb" is sent
        // only when entries were loaded. All of these go through the static callCommand, so they
        // show in the output and in the history.
        btnOK.setOnAction(e -> {
            final String oldName = project.getName();
            final ManoaDB oldDb = Project.db;
            project = new Project(txtFieldProjectName.getText(), project.getProjectDirectory());
            if (project.isValid()) {
                // clear screen and database
                callCommand("newproj");
                // start new problem
                callCommand(project.getName());
                project.clearDatabase();
                project.loadDatabase();
                if (project.getDatabaseSize() > 0)
                    callCommand("readdb");
                // Moves the name and folder pair to the front of the recent list and saves
                // preferences.
                preferences.addToRecentProjectList(txtFieldProjectName.getText(), project.getProjectDirectory());
                window.close();
            } else {
                // the running program keeps the old project
                project = new Project(oldName, project.getProjectDirectory());
                // Puts back the database object held before the new Project was built, so the list
                // and the running program keep pointing at the old project's data.
                Project.db = oldDb;
                Alerts.displayAlert("Changing Projects", "Please enter a project name.");
            }
        });	// end btnOK

        // cancel button
        btnCancel.setOnAction(e -> {
            // Cancel leaves project and Project.db untouched.
            window.close();
        });	// end btnCancel

        // Blocks the Change Project menu action until the dialog closes.
        window.showAndWait();
    }

    // terminal application to run hydranxr, varies by OS and platform
    void findTerminalApp() {
        // Opens a modal dialog that asks for the path of the command-line executable. The result
        // goes only into the static terminalAppNameAndPath; start and the start-up OK handler copy
        // it into preferences and save it. The dialog can only close through a valid OK or through
        // quitting, so on return the field names an existing path that is not a directory.
        Stage window = new Stage();
        window.initModality(Modality.APPLICATION_MODAL);
        window.setTitle("Select Executable");
        window.setMinWidth(320);  
        if (preferences.isWindows()) {      // Windows only
            // used in Windows title bar only
            Image icon = new Image("/HYDRAN-XR-32x32.png");
            window.getIcons().add(icon);
            icon = new Image("/HYDRAN-XR-16x16.png");
            window.getIcons().add(icon);
        }
        // As in the start-up dialog, closing this window means quitting the application, after
        // confirmation.
        window.setOnCloseRequest(e -> {
                e.consume();
                if (Alerts.displayConfirm(windowTitle, "Quit?")) {
                    window.close();
                    closeProgram();
                }
                });

        Button btnOK = new Button("OK");        
        Button btnPickFile = new Button("...");        
        btnOK.setDefaultButton(true);
        Label labelTitle;
        // Only the label's suggested file name depends on the platform; the OK check below accepts
        // any existing file.
        if (preferences.isMac()) { 
            labelTitle = new Label("Please Locate the Command Line Application hydranxr.e");
        } else { 
            labelTitle = new Label("Please Locate the Command Line Application hydranxr.exe");
        }
        TextField txtField = new TextField();
 
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10, 10, 10, 10));
        // Row 0 holds the instruction, row 1 the path field and the "..." button, and OK sits
        // alone in column 3 of row 2.
        grid.add(labelTitle, 0, 0);
        grid.add(btnOK, 3, 2);
        grid.add(txtField, 0, 1);
        grid.add(btnPickFile, 1, 1);

        HBox menuHBox = new HBox();
        MenuBar menuBar = new MenuBar();
        // The menu bar spans the dialog, and its File > Close confirms and exits through
        // OpenProjectFileMenu, like the window's close button.
        menuBar.prefWidthProperty().bind(window.widthProperty());
        // file menu of program
        Menu openProjectFileMenu = new OpenProjectFileMenu(window);
        menuBar.getMenus().add(openProjectFileMenu);
        menuBar.setUseSystemMenuBar(true);
        menuHBox.getChildren().add(menuBar);

        VBox vb = new VBox();
        vb.getChildren().addAll(menuHBox, grid);

        Scene projScene = new Scene(vb);
        
        window.setScene(projScene);
 
        btnPickFile.setOnAction(e -> {
            // The chooser's owner is the main window; a cancelled chooser returns null and leaves
            // the field as it was.
            final FileChooser chooser = new FileChooser();
            chooser.setTitle("Find executable");
            final File selectedFile = chooser.showOpenDialog(mainWindow);
            if (selectedFile != null) {
                txtField.setText(selectedFile.toString());
                btnPickFile.setDefaultButton(false);
            }
        });

        btnOK.setOnAction(e -> {
            // The static field is set before the check, so a rejected path stays in it until the
            // user enters a valid one. The dialog stays open until exists() is true and the path
            // is not a directory.
            terminalAppNameAndPath = txtField.getText();
            File f = new File(terminalAppNameAndPath);
            if (f.exists() && !f.isDirectory()) {
                window.close();
            } else {
                Alerts.displayAlert(windowTitle, "Selection was not valid file.");
            }
        });

        window.showAndWait();
    } 

    /**
     * Starts the external program in the project folder, sends the project name as its first
     * command, and sends "readdb" when the loaded database has entries. These two commands bypass
     * the static callCommand, so they are not echoed or kept in the history; output they produce
     * waits in the program's buffer until the first Timeline tick. The scene is then built and
     * shown, and polling starts.
     */
    private void mainScene() {
        // start/restart HYDRAN-XR application
        program = new Program(terminalAppNameAndPath, project.getProjectDirectory());
        // The program receives the project name before anything else; selectAndOpenProjectOnly
        // sends it in the same position after "newproj".
        program.callCommand(project.getName());
        // read the database if it has members
        if (project.getDatabaseSize() > 0) program.callCommand("readdb");

        mainWindow.setTitle(windowTitle);
        createMainScene();
        mainWindow.setScene(mainScene);
        // Centres the window because it now holds the new 1000 by 600 scene.
        mainWindow.centerOnScreen();

        // timeline thread to check update main text field
        programTimeline = new Timeline(
            new KeyFrame(Duration.millis(250), event -> updateProgram())
            );
        // INDEFINITE repeats the 250 ms KeyFrame until the process exits, so updateProgram keeps
        // polling for as long as the program runs.
        programTimeline.setCycleCount(Timeline.INDEFINITE);
        programTimeline.play();

        //set window to visible if it isn't already
        mainWindow.show();
    }
    
    // wait until the file length stops growing, polling every 1/4 second
    private static void waitForFile(String fileName) {
        // Each pass reads the length, sleeps 250 ms and reads again, stopping when a read is not
        // larger than the one before. A missing or empty file has length 0, so the loop ends at
        // once. Trace for a file read as 100, then 150, then 150: two sleeps, then return. It
        // blocks the calling thread, which for the menu actions here is the JavaFX application
        // thread, so the window does not respond while it waits.
        File f = new File(fileName);
        for (long prevLength = 0, newlength = f.length();
            prevLength < newlength;
            newlength = f.length()) {
            prevLength = newlength;
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                // An interrupted sleep only shows an alert; the loop then carries on with the next
                // length check.
                Alerts.displayAlert(windowTitle, "File system problem");
            }
        }
    }

    // context sensitive menu for input box
    private static void hydranxrKeyWords() {
        // keep sorted by character
        String[] keyWords = { "abs ", "acos ", "add ", "arpack ", "array3d_slice ", "asin ", "atan ",
            "bcid ", "beam3d ", "bessel_j ", "biot1d234 ", "biot2d3to9 ", "body_frc2d ", "break_loop ",
            "cable ", "check_diag ", "clear ", "conc_deck_loads ", "conjugate ",
            "consolidation ", "contact_spring ", "cos ", "cosh ", "cp ", "cp_tables ",
            "cpdg ", "current_velocity ", "d1l234 ", "d1l234v2 ", "d2l3to9 ", "d2ltri ",
            "dampers ", "date ", "diag_mult ", "dim_reduce ", "dir ", "direct_th ", "disp_cntl ",
            "distr_deck_loads ", "do ", "eigval ", "el_iso_matl ", "elem_alias ", "elem_grp ",
            "epsilon ", "eq_direction ", "erf ", "exp ", "export_graphics ", "extract ",
            "fem_error ", "fft ", "fft_helper ", "filein ", "flush ", "form_c ", "form_G ", "form_k ",
            "form_lagrangeG ", "form_m ", "fortran_kind ", "ftopro ", "gamma ", "gauss ", "gauss_int ",
            "gauss_pts ", "get_dim ", "help ", "hyd_analysis ", "hyd_analysis_response ", "hyd_analysis_response_drag ",
            "hyd_analysis_response_P ", "hyd_assign_mooring ", "hyd_body_check ", "hyd_close_files ",
            "hyd_convert_fea_mesh ", "hyd_coord_trans ", "hyd_coordaxs ", "hyd_export_graphics ", 
            "hyd_export_graphics_th ", "hyd_flex_modes ", "hyd_genmodes ", "hyd_irregular ", 
            "hyd_modal_pressure ", "hyd_mooring_line ", "hyd_mooring_stiffness ", "hyd_node_gen ",
            "hyd_node_tolerance ", "hyd_nodes ", "hyd_panel ", "hyd_panel_rmap ", "hyd_parameters ",
            "hyd_postresponse ", "hyd_postresponse_P ",
            "hyd_rigid_modes ", "hyd_rmass ", "hyd_surf_elevation ", "hyd_surf_node_gen ",
            "hyd_surf_node_tolerance ", "hyd_surf_nodes ", 
            "hyd_surf_panel ", "hyd_tf ", 
            "hyd_velocity ", "hyd_velocity_node_gen ", "hyd_velocity_node_tolerance ",
            "hyd_velocity_nodes ", "hyd_wave ", "hyd_wave_dispersion ", "hyd_wave_spectra ", 
            "hyd_wet ",
            "ident ", "if ", "iFEM2D ", "imposed_displ ", "index ", "initial_conditions ", "input ",
            "input3d ", "interface ", "interpolate ", "invert ", "isomin6 ", "jacobi ", "join ",
            "ll ", "ls ", "load_summary ", "log ", "log10 ", "logfile ", "login ", "lsolve ", "mass ",
            "mass_summary ", "max ", "memory ", "merge_nodes ", "min ", "min3s ", "min4t ",
            "min5s ", "min6 ", "modal_th ", "mult ", "mult_col ", "mult_elem ", "mv ", "name? ",
            "nbeam2d ", "newproj ", "nodal_constraint ", "nodal_disp ", "nodal_pressure ",
            "node_gen ", "node_order ", "node_str ", "nodef ", "nodes ", "norm ", "nsolve ",
            "ntruss ", "num_eqs ", "palias ", "pbcid ", "pbeam3d ", "pbiot1d234 ", "pbiot2d3to9 ",
            "pbody_frc2d ", "pbridge ", "pcable ", "pcontact_spring ", "pcurrentvelocity ", "pd1l234 ",
            "pd1l234v2 ", "pd2l3to9 ", "pd2ltri ", "pdampers ", "pdeck_loads ", "pdisp ", "peqns ",
            "phyd_mooring_line ", "phyd_mooring_stiffness ", "phyd_nodes ", 
            "phyd_panel ", "phyd_surf_nodes ", "phyd_surf_panel ",
            "phyd_velocity ", "phyd_velocity_nodes ", "phyd_wave_spectra ","pi ", "piFEM2D ", "pimposed_displ ", "pinterface ", "pisomin6 ",
            "pmass ", "pmin3s ", "pmin4t ", "pmin5s ", "pmin6 ", "pmult ", "pnbeam2d ", "pndisp ",
            "pndisp_th ", "pnodef ", "pnodes ", "pntruss ", "poly ", "power ", "ppbridge ",
            "presponse ", "print ", "psmth1c ", "psmth1l ", "psmth1q ", "psmth2l ", "psmth2q ",
            "psmthspr ", "psolve ", "psolve16 ", "pspring ", "pstate ", "pstiff2n ", "ptoful ",
            "ptosparse ", "ptruss ", "put ", "putdg ", "quit ", "read ", "readdb ", "rename_file ",
            "response ", "return ", "rigid_modes ", "rm ", "rm_file ", "rm* ", "save ", "savequit ",
            "scale ", "series ", "series2d ", "seti ", "sin ", "sinh ", "smth1c ", "smth1l ",
            "smth1q ", "smth2l ", "smth2q ", "smthspr ", "sort ", "sparse_matrix_clean ",
            "sparse_mult ", "split ", "spring ", "sqrt ", "state ", "stiff2n ", "sub ",
            "subcol ", "sumcol ", "system_command ", "tan ", "tanh ", "time ",
            "tmult ", "to_complex ", "to_complex2 ", "to_int ", "to_real ", "to_real16 ",
            "to_vector ", "trans ", "tri_intpts ", "truss ", "unsplit ", "unwrap ", 
            "water_waves ", "while ", "wrap ", "write ", "xprint ", "zero "
        };

        // The TreeSet puts the keywords into String.compareTo order, so the order of the array
        // above has no effect, duplicates collapse into one entry, and upper-case letters sort
        // before lower-case ones. Every keyword keeps its trailing space, which the context menu
        // relies on.
        commandKeyWords = new TreeSet<>();
        for (String s: keyWords) {
            commandKeyWords.add(s);
        } // end for
    }	// end hydranxrKeyWords

    //*************************** Inner Preferences class
    // Operating system type, for now assume Mac or Windows only
    // serialized object
    class Preferences implements Serializable {
        // names of serialized preferences file
        private final String prefsFileName;

        /**
         * Belongs to the inner Preferences class, which holds the OS type, the executable path and
         * up to MAX_SIZE recent projects. It is written by serializePrefs as separate objects in a
         * fixed order and read back in that same order by deserializePrefs; the default object
         * serialization of the class is not used. Being an inner class, it reaches windowTitle and
         * closeProgram of Main. This field holds "Mac" or "Win"; it is detected in the constructor
         * and then replaced by whatever value the preferences file contains.
         */
        private String osType;                        // Mac or Windows
        private String terminalAppNameAndPath;          // terminal command code and path
        /**
         * Written to and read from the third slot of the file; it stays null unless the file holds
         * a value for it.
         */
        private String terminalAppPath;

        // most recent project first, each entry is project name and folder name
        private ArrayList<String[]> recentProjectList;
        /**
         * Upper bound on the recent list; addToRecentProjectList drops the oldest entry once a
         * 21st would be kept.
         */
        private static final int MAX_SIZE = 20;	// maximum most recent constant

        // read serialized preferences from subdirectory of home directory, create if nonexistent
        public Preferences() {
            // Everything is reset before the OS check and the file read, so a missing file leaves
            // an empty recent list and null paths until the defaults below are set.
            osType = null;
            terminalAppNameAndPath = null;
            terminalAppPath = null;
            recentProjectList = new ArrayList<>();

            String dir;
            // anything not Mac is treated as Windows
            String osName = System.getProperty("os.name");
            // os.name values starting with "Mac" select "Mac"; every other system, Linux included,
            // is treated as "Win" and uses the AppData path and the Windows default executable.
            if (osName.startsWith("Mac")) {
                setOsType("Mac");
            } else {
                setOsType("Win");
            }
            
            // get home/user directory
            dir = System.getProperty("user.home");	// NOT working directory!
            // build string for preferences folder and open if exists, and makedir otherwise
            if (isMac())
                dir = dir.concat(File.separator).concat("Library").concat(File.separator).
                        concat("Preferences").concat(File.separator).concat("HYDRAN-XR Preferences");
            else if (isWindows()) {
                // Resulting folders: user.home/Library/Preferences/HYDRAN-XR Preferences on Mac
                // and user.home/AppData/Roaming/HYDRAN-XR Preferences otherwise, for example
                // C:\Users\name\AppData\Roaming\HYDRAN-XR Preferences.
                dir = dir.concat(File.separator).concat("AppData").concat(File.separator).concat("Roaming")
                        .concat(File.separator).concat("HYDRAN-XR Preferences");
            }
            File f = new File(dir);
            // Creates the folder and any missing parent folders on first run, so the file can be
            // written below.
            if (!f.isDirectory()) f.mkdirs();

            // read serialized file with preferences for this program
            prefsFileName = dir + File.separator + "HYDRAN-XR_Preferences";
            // try-with-resources closes the stream after reading. A missing file throws
            // FileNotFoundException, and an empty or truncated one an EOFException; both are
            // IOExceptions and lead to the defaults in the catch branch.
            try (ObjectInputStream os = new ObjectInputStream(new FileInputStream(prefsFileName))) {
                try {
                    deserializePrefs(os);
                } catch (ClassNotFoundException e) {
                    Alerts.displayAlert(windowTitle, "Unrecoverable error loading preferences. "
                    +
                    "Delete preference file " + prefsFileName + "and restart");
                    // A ClassNotFoundException while reading shows the alert naming the file and
                    // then exits the application.
                    closeProgram(); 
                }
            } catch (IOException e) {
                // if a new Mac or Windows install under new or changed folder
                if (isMac()) {
                    // Default executable paths when no readable file exists. They begin with a
                    // separator, so on Windows they are resolved on the current drive, e.g.
                    // \Program Files (x86)\HYDRAN-XR\hydranxr.exe. start later keeps such a path
                    // only if it names an existing file.
                    terminalAppNameAndPath = File.separator.concat("Applications").concat(File.separator).
                        concat("HYDRAN-XR").concat(File.separator).concat("hydranxr.e");
                } else if (isWindows()) {
                    terminalAppNameAndPath = File.separator.concat("Program Files (x86)").concat(File.separator).
                        concat("HYDRAN-XR").concat(File.separator).concat("hydranxr.exe");
                }
                // Writes the defaults out as a new file, so the next start finds a readable file.
                serializePrefs();   // create file
            }
        }

        // getters
        protected String getTerminalAppNameAndPath() {
            // May be null, when the saved file held null in this slot.
            return terminalAppNameAndPath;
        }

        protected ArrayList<String[]>getRecentProjectList() {
            return recentProjectList;
        }

        public boolean isMac() {
            // Exact string match against the value set by the constructor or read from the file;
            // any other stored value makes both isMac and isWindows false.
            if (osType.compareTo("Mac") == 0)
                return true;
            else
                return false;
        }

        public boolean isWindows() {
            if (osType.compareTo("Win") == 0)
                return true;
            else
                return false;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        public void setTerminalAppNameAndPath(String terminalAppNameAndPath) {
            this.terminalAppNameAndPath = terminalAppNameAndPath;
        }

        public int getNumberOfProjects() {
            // Zero on first run or with an empty list, in which case the start-up dialog leaves
            // both fields empty.
            return recentProjectList.size();
        }

        public String getRecentProjectName(int num) {
            // Out-of-range indexes, including -1 from a failed indexOf in the recent-projects
            // combo boxes, give null instead of an exception.
            if ((num >= 0) && (num < recentProjectList.size()))
                return recentProjectList.get(num)[0];
            else
                return null;
        }

        public String getRecentProjectFolderName(int num) {
            if ((num >= 0) && (num < recentProjectList.size()))
                return recentProjectList.get(num)[1];
            else
                return null;
        }

        @Override
        public String toString() {
            // Shows the executable path and only the first (most recent) project; with an empty
            // list the text ends with " }".
            return "Preferences{" +
                    "terminalAppNameAndPath='" + terminalAppNameAndPath + '\'' +
                    ", recentProjectList=" + (recentProjectList.size() > 0 ?
                    recentProjectList.get(0)[0] + " " + recentProjectList.get(0)[1] : " }");
        }

        // ArrayList for Recent combo box by concatenating arrays of project name and directory name
        protected ArrayList<String> getRecentProjectSingleList() {
            // Builds a new list each call by joining folder, "/" and name for each entry, newest
            // first; "/" is used on every platform, so on Windows an entry looks like
            // "C:\work/beam".
            ArrayList<String> list = new ArrayList<>();
            for (String[] mem : recentProjectList) {
                list.add(mem[1].concat("/").concat(mem[0]));
            }
            return list;
        }

        /**
         * Keeps the list newest-first without duplicates and saves it. Adding the pair already at
         * index 0 returns early without saving. Otherwise an equal pair is removed first and the
         * new pair is put at the front: with [A, B, C], adding B gives [B, A, C]. When the list
         * would reach 21 entries, the one at index MAX_SIZE, the oldest, is dropped.
         */
        protected void addToRecentProjectList(String projectName, String projectFolder) {
            // add most recent to array-list, delete dups and keep at most MAX_SIZE entries
            String[] tmp = new String[2];
            // A fresh two-element array holding name then folder, the layout getRecentProjectName
            // and getRecentProjectFolderName read.
            tmp[0] = projectName; tmp[1] = projectFolder;
            // if first member and again most recent, nothing changes
            if ((recentProjectList.size() > 0) && (projectName.compareTo(recentProjectList.get(0)[0]) == 0) &&
                    (projectFolder.compareTo(recentProjectList.get(0)[1]) == 0)) return;
            // otherwise delete if previously there and add to front of array list and check size
            for (int i = 0; i < recentProjectList.size(); ++i) {
                // Both name and folder must match exactly; the same name in another folder is a
                // separate entry.
                if ((projectName.compareTo(recentProjectList.get(i)[0]) == 0) &&
                    (projectFolder.compareTo(recentProjectList.get(i)[1]) == 0)) {
                        recentProjectList.remove(i);
                        break;
                }
            }
            // notice latest at 0, earliest at max number
            recentProjectList.add(0, tmp);
            // At most one removal is needed, since each call adds a single entry to a list kept at
            // MAX_SIZE or fewer.
            if (recentProjectList.size() > MAX_SIZE) recentProjectList.remove(MAX_SIZE);

            // Every change is written to disk at once, so the recent list survives a crash of the
            // GUI.
            serializePrefs();
        }

        /**
         * Reads the fields in exactly the order serializePrefs writes them: OS type, executable
         * path, terminalAppPath, an entry count, then that many String[] entries. The entries are
         * appended to recentProjectList, which the constructor has just emptied.
         */
        protected void deserializePrefs(ObjectInputStream os) throws IOException, ClassNotFoundException {
            osType = (String) os.readObject();
            terminalAppNameAndPath = (String) os.readObject();
            terminalAppPath = (String) os.readObject();
            int dim = os.readInt();
            for (int i = 0; i < dim; ++i) {
                if (!recentProjectList.add((String[]) os.readObject()))
                    Alerts.displayAlert("HYDRAN-XR", "Adding to recent project list failed");
            }
        }

        /**
         * Rewrites the whole file each time; FileOutputStream truncates any earlier contents. On
         * an IOException an alert is shown and the stack trace printed, and the values in memory
         * stay as they are.
         */
        protected void serializePrefs() {
            // serialize
            try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(prefsFileName))) {
                os.writeObject(osType);
                os.writeObject(terminalAppNameAndPath);
                os.writeObject(terminalAppPath);
                // project list
                os.writeInt(recentProjectList.size());
                for (String[] member : recentProjectList) {
                    os.writeObject(member);
                }
            } catch (IOException e) {
                Alerts.displayAlert(windowTitle, "Error serializing preferences");
                e.printStackTrace();
            }
        }
    }	// end Preferences

    /**
     * File menu for the Change Project dialog; its Close only closes that dialog and leaves the
     * running program untouched.
     */
    class OpenProjectOnlyFileMenu extends Menu {
        public OpenProjectOnlyFileMenu(Stage window) {
            super("File");

            MenuItem miClose = new MenuItem("Close");
                // "Shortcut" means Command on macOS and Control on other platforms, so Close is
                // Cmd+W or Ctrl+W.
                miClose.setAccelerator(KeyCombination.keyCombination("Shortcut+W"));
                getItems().add(miClose);
            miClose.setOnAction(e -> window.close());
        }
    }

    /**
     * File menu for the start-up project and executable dialogs; its Close asks to quit and then
     * ends the whole application, since the start-up sequence cannot finish without those dialogs.
     */
    class OpenProjectFileMenu extends Menu {
        public OpenProjectFileMenu(Stage window) {
            super("File");

            MenuItem miClose = new MenuItem("Close");
                miClose.setAccelerator(KeyCombination.keyCombination("Shortcut+W"));
                getItems().add(miClose);
            miClose.setOnAction(e -> {
                if (Alerts.displayConfirm(windowTitle, "Quit?")) {
                    window.close();
                    closeProgram();
                }
            });
        } 
    }

    /**
     * Help menu: two items open PDF manuals in the fixed install folder for the platform, one
     * opens a tutorials web page in the default browser, and one shows an About text.
     */
    class MainScreenHelpMenu extends Menu {
        public MainScreenHelpMenu() {
            super ("Help");

            // Stays null if the stored OS type is neither "Mac" nor "Win".
            String filePath = null;
            String introName = "HYDRAN-XR Introduction.pdf";
            String commRefName = "HYDRAN-XR Command Reference.pdf";
            if (preferences.isMac())
                filePath = File.separator.concat("Applications").concat(File.separator)
                        .concat("HYDRAN-XR").concat(File.separator);
            else if (preferences.isWindows()) {
                filePath = File.separator.concat("Program Files (x86)").concat(File.separator)
                        .concat("HYDRAN-XR").concat(File.separator);
            }

            MenuItem miHelpIntro = new MenuItem("Introduction");
                getItems().add(miHelpIntro);
            // The lambdas need an effectively final variable, and filePath is assigned in
            // branches, hence the copy. The help PDFs are expected under the fixed install folder.
            // Desktop calls take the GTK lock that the JavaFX thread holds on Linux, so here and in
            // View Data they run on a thread of their own; their alerts come back through Alerts.
            String finalFilePath = filePath;
            // The document path is the install folder followed by the file name, e.g.
            // /Applications/HYDRAN-XR/HYDRAN-XR Introduction.pdf on Mac; a failure to open it
            // shows an alert naming the file.
            miHelpIntro.setOnAction(e -> {
                new Thread(() -> {
                    try {
                        Desktop.getDesktop().open(new File(finalFilePath.concat(introName)));
                    } catch (IOException ex) {
                        Alerts.displayAlert(windowTitle, String.format("Opening file %s failed", introName));
                    }
                }).start();
            });
            MenuItem miHelpCommands = new MenuItem("Command Reference");
                getItems().add(miHelpCommands);
            miHelpCommands.setOnAction(e -> {
                new Thread(() -> {
                    try {
                        Desktop.getDesktop().open(new File(finalFilePath.concat(commRefName)));
                    } catch (IOException ex) {
                        Alerts.displayAlert(windowTitle, String.format("Opening file %s failed", commRefName));
                    }
                }).start();
            });
            getItems().add(new SeparatorMenuItem());
            MenuItem miHelpVideos = new MenuItem("Online Videos");
                getItems().add(miHelpVideos);
            // Desktop.browse opens the fixed page in the default browser. A malformed URI and an
            // I/O failure both lead to the same alert.
            miHelpVideos.setOnAction(e -> {
                new Thread(() -> {
                    try {
                        Desktop.getDesktop().browse(new URI("https://www.vendor.example/videos/tutorials.html"));
                    } catch (IOException ex) {
                        Alerts.displayAlert("Online Videos", "Could not open the URL");
                    } catch (URISyntaxException ex) {
                        Alerts.displayAlert("Online Videos", "Could not open the URL");
                    }
                }).start();
            });
            getItems().add(new SeparatorMenuItem());
            MenuItem miHelpAbout = new MenuItem("About HYDRAN-XR");
                getItems().add(miHelpAbout);
            // Shows a fixed block of program information in a text-area dialog through Alerts; it
            // runs on the JavaFX thread and needs no Desktop call.
            miHelpAbout.setOnAction(e ->
                Alerts.displayTextArea("About HYDRAN-XR",
                    "\nGUI version: " + "1.2.1.0" + "\n" +
                    "\nContributors\n    Alex Sample, J.Q. Example\n\n" +
                    "Copyright (C) 2016-2022 Example Software Co. All rights reserved.")
            );
        }
    }

    /**
     * Commands menu, grouped into submenus by topic. Each Index item sends "index <topic>" through
     * the static callCommand, so it is echoed and kept in the history. The other items carry the
     * command names, with mnemonic parsing turned off where a name contains an underscore.
     */
    class MainScreenCommandsMenu extends Menu {
        public MainScreenCommandsMenu() {
            super("Commands");

            Menu menuHydrodynamics = new Menu("Hydrodynamics");
            MenuItem miHydrodynamics = new MenuItem("Index");
            menuHydrodynamics.getItems().add(miHydrodynamics);
            // Sends "index hydrodynamics" to the running program.
            miHydrodynamics.setOnAction(e -> callCommand("index hydrodynamics"));

            menuHydrodynamics.getItems().add(new SeparatorMenuItem());
  
            MenuItem miHyd_analysis = new MenuItem("hyd_analysis");
                // Turned off so the underscore in names like hyd_analysis is displayed and not
                // read as a mnemonic marker.
                miHyd_analysis.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_analysis);
            MenuItem miHyd_analysis_response = new MenuItem("hyd_analysis_response");
                miHyd_analysis_response.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_analysis_response);
            MenuItem miHyd_analysis_response_drag = new MenuItem("hyd_analysis_response_drag");
                miHyd_analysis_response_drag.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_analysis_response_drag);
            MenuItem miHyd_analysis_response_P = new MenuItem("hyd_analysis_response_P");
                miHyd_analysis_response_P.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_analysis_response_P);
            MenuItem miHyd_assign_mooring = new MenuItem("hyd_assign_mooring");
                miHyd_assign_mooring.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_assign_mooring);  
            MenuItem miHyd_body_check = new MenuItem("hyd_body_check");
                miHyd_body_check.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_body_check);
            MenuItem miHyd_close_files = new MenuItem("hyd_close_files");
                miHyd_close_files.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_close_files);
            MenuItem miHyd_convert_fea_mesh = new MenuItem("hyd_convert_fea_mesh");
                miHyd_convert_fea_mesh.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_convert_fea_mesh);
            MenuItem miHyd_coordaxs = new MenuItem("hyd_coordaxs");
                miHyd_coordaxs.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_coordaxs);
            MenuItem miHyd_coord_trans = new MenuItem("hyd_coord_trans");
                miHyd_coord_trans.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_coord_trans);
            MenuItem miHyd_export_graphics = new MenuItem("hyd_export_graphics");
                miHyd_export_graphics.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_export_graphics);
            MenuItem miHyd_export_graphics_th = new MenuItem("hyd_export_graphics_th");
                miHyd_export_graphics_th.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_export_graphics_th);
            MenuItem miHyd_flex_modes = new MenuItem("hyd_flex_modes");
                miHyd_flex_modes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_flex_modes);
            MenuItem miHyd_genmodes = new MenuItem("hyd_genmodes");
                miHyd_genmodes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_genmodes);
            MenuItem miHyd_irregular = new MenuItem("hyd_irregular");
                miHyd_irregular.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_irregular);
            MenuItem miHyd_modal_pressure = new MenuItem("hyd_modal_pressure");
                miHyd_modal_pressure.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_modal_pressure);
            MenuItem miHyd_mooring_line = new MenuItem("hyd_mooring_line");
                miHyd_mooring_line.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_mooring_line);
            MenuItem miPhyd_mooring_line = new MenuItem("phyd_mooring_line");
                miPhyd_mooring_line.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miPhyd_mooring_line);
            MenuItem miHyd_mooring_stiffness = new MenuItem("hyd_mooring_stiffness");
                miHyd_mooring_stiffness.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_mooring_stiffness);
            MenuItem miPhyd_mooring_stiffness = new MenuItem("phyd_mooring_stiffness");
                miPhyd_mooring_stiffness.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miPhyd_mooring_stiffness);
            MenuItem miHyd_nodes = new MenuItem("hyd_nodes");
                miHyd_nodes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_nodes);
            MenuItem miPhyd_nodes = new MenuItem("phyd_nodes");
                miPhyd_nodes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miPhyd_nodes);
            MenuItem miHyd_node_gen = new MenuItem("hyd_node_gen");
                miHyd_node_gen.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_node_gen);
            MenuItem miHyd_node_tolerance = new MenuItem("hyd_node_tolerance");
                miHyd_node_tolerance.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_node_tolerance);
            MenuItem miHyd_panel = new MenuItem("hyd_panel");
                miHyd_panel.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_panel);
            MenuItem miPhyd_panel = new MenuItem("phyd_panel");
                miPhyd_panel.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miPhyd_panel);
            MenuItem miHyd_panel_rmap = new MenuItem("hyd_panel_rmap");
                miHyd_panel_rmap.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_panel_rmap);
            MenuItem miHyd_parameters = new MenuItem("hyd_parameters");
                miHyd_parameters.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_parameters);
            MenuItem miHyd_postresponse = new MenuItem("hyd_postresponse");
                miHyd_postresponse.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_postresponse);
            MenuItem miHyd_postresponse_P = new MenuItem("hyd_postresponse_P");
                miHyd_postresponse_P.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_postresponse_P);
            MenuItem miHyd_rigid_modes = new MenuItem("hyd_rigid_modes");
                miHyd_rigid_modes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_rigid_modes);
            MenuItem miHyd_rmass = new MenuItem("hyd_rmass");
                miHyd_rmass.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_rmass);
            MenuItem miHyd_surf_elevation = new MenuItem("hyd_surf_elevation");
                miHyd_surf_elevation.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_surf_elevation);            
            MenuItem miHyd_surf_nodes = new MenuItem("hyd_surf_nodes");
                miHyd_surf_nodes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_surf_nodes);
            MenuItem miPhyd_surf_nodes = new MenuItem("phyd_surf_nodes");
                miPhyd_surf_nodes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miPhyd_surf_nodes);            
            MenuItem miHyd_surf_node_gen = new MenuItem("hyd_surf_node_gen");
                miHyd_surf_node_gen.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_surf_node_gen);
            MenuItem miHyd_surf_node_tolerance = new MenuItem("hyd_surf_node_tolerance");
                miHyd_surf_node_tolerance.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_surf_node_tolerance);            
            MenuItem miHyd_surf_panel = new MenuItem("hyd_surf_panel");
                miHyd_surf_panel.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_surf_panel);
           MenuItem miPhyd_surf_panel = new MenuItem("phyd_surf_panel");
                miPhyd_surf_panel.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miPhyd_surf_panel);
            MenuItem miHyd_tf = new MenuItem("hyd_tf");
                miHyd_tf.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_tf);
            MenuItem miHyd_velocity = new MenuItem("hyd_velocity");
                miHyd_velocity.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_velocity);
            MenuItem miHyd_velocity_nodes = new MenuItem("hyd_velocity_nodes");
                miHyd_velocity_nodes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_velocity_nodes);
            MenuItem miPhyd_velocity_nodes = new MenuItem("phyd_velocity_nodes");
                miPhyd_velocity_nodes.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miPhyd_velocity_nodes);            
            MenuItem miHyd_velocity_node_gen = new MenuItem("hyd_velocity_node_gen");
                miHyd_velocity_node_gen.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_velocity_node_gen);
            MenuItem miHyd_velocity_node_tolerance = new MenuItem("hyd_velocity_node_tolerance");
                miHyd_velocity_node_tolerance.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_velocity_node_tolerance);
            MenuItem miHyd_wave = new MenuItem("hyd_wave");
                miHyd_wave.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_wave);
            MenuItem miHyd_wave_dispersion = new MenuItem("hyd_wave_dispersion");
                miHyd_wave_dispersion.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_wave_dispersion);
            MenuItem miHyd_wave_spectra = new MenuItem("hyd_wave_spectra");
            miHyd_wave_spectra.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_wave_spectra);
           MenuItem miPhyd_wave_spectra = new MenuItem("phyd_wave_spectra");
                miPhyd_wave_spectra.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miPhyd_wave_spectra);            
            MenuItem miHyd_wet = new MenuItem("hyd_wet");
            miHyd_wet.setMnemonicParsing(false);
            menuHydrodynamics.getItems().add(miHyd_wet);
            
            // The submenu is added to the Commands menu only after all its items are in place; the
            // separator below splits it from the General and Database groups.
            getItems().add(menuHydrodynamics);

            getItems().add(new SeparatorMenuItem());

            Menu menuGeneral = new Menu("General");
            MenuItem miGeneralIndex = new MenuItem("Index");
            menuGeneral.getItems().add(miGeneralIndex);
            menuGeneral.getItems().add(new SeparatorMenuItem());
            // Sends "index general" to the running program.
            miGeneralIndex.setOnAction(e -> callCommand("index general"));
            MenuItem miBreakLoop = new MenuItem("break_loop");
            // Mnemonic parsing is turned off only for the names in this group that contain an
            // underscore.
            miBreakLoop.setMnemonicParsing(false);
            menuGeneral.getItems().add(miBreakLoop);            
            MenuItem miDate = new MenuItem("date");
            menuGeneral.getItems().add(miDate);            
            MenuItem miDo = new MenuItem("do");
            menuGeneral.getItems().add(miDo);            
            MenuItem miFilein = new MenuItem("filein");
            menuGeneral.getItems().add(miFilein);            
            MenuItem miFlush = new MenuItem("flush");
            menuGeneral.getItems().add(miFlush);            
            MenuItem miHelp = new MenuItem("help");
            menuGeneral.getItems().add(miHelp);            
            MenuItem miIf = new MenuItem("if");
            menuGeneral.getItems().add(miIf);
  
            MenuItem miIndex = new MenuItem("index");
            menuGeneral.getItems().add(miIndex);
            MenuItem miLogfile = new MenuItem("logfile");
            menuGeneral.getItems().add(miLogfile);
            MenuItem miLogin = new MenuItem("login");
            menuGeneral.getItems().add(miLogin);
            MenuItem miName = new MenuItem("name?");
            menuGeneral.getItems().add(miName);
            MenuItem miNewprob = new MenuItem("newproj");
            menuGeneral.getItems().add(miNewprob);
            MenuItem miPalias = new MenuItem("palias");
            menuGeneral.getItems().add(miPalias);
            MenuItem miquit = new MenuItem("quit");
            menuGeneral.getItems().add(miquit);
            MenuItem miRead = new MenuItem("read");
            menuGeneral.getItems().add(miRead);
            MenuItem miReturn = new MenuItem("return");
            menuGeneral.getItems().add(miReturn);
            MenuItem miRenameFile = new MenuItem("rename_file");
            miRenameFile.setMnemonicParsing(false);
            menuGeneral.getItems().add(miRenameFile);             
            MenuItem miRmFile = new MenuItem("rm_file");
            miRmFile.setMnemonicParsing(false);
            menuGeneral.getItems().add(miRmFile);
            MenuItem miSavequit = new MenuItem("savequit");
            menuGeneral.getItems().add(miSavequit);
            MenuItem miSystemcommand = new MenuItem("system_command");
            miSystemcommand.setMnemonicParsing(false);
            menuGeneral.getItems().add(miSystemcommand);            
            MenuItem miTime = new MenuItem("time");
            menuGeneral.getItems().add(miTime);       
            MenuItem miWhile = new MenuItem("while");
            menuGeneral.getItems().add(miWhile);
            MenuItem miWrite = new MenuItem("write");
            menuGeneral.getItems().add(miWrite);
            getItems().add(menuGeneral);

            Menu menuDatabase = new Menu("Database");
            MenuItem miDBIndex = new MenuItem("Index");
            menuDatabase.getItems().add(miDBIndex);
            // Sends "index database". Several labels in this group list two aliases of one
            // command, such as "dir or ls".
            miDBIndex.setOnAction(e -> callCommand("index database"));
            menuDatabase.getItems().add(new SeparatorMenuItem());
            MenuItem miClear = new MenuItem("clear");
            menuDatabase.getItems().add(miClear);
            MenuItem miLs = new MenuItem("dir or ls");
            menuDatabase.getItems().add(miLs);
            MenuItem miLL = new MenuItem("ll");
            menuDatabase.getItems().add(miLL);
            MenuItem miMemory = new MenuItem("memory");
            menuDatabase.getItems().add(miMemory);
            MenuItem miMv = new MenuItem("mv or rename");
            menuDatabase.getItems().add(miMv);
            MenuItem miReaddb = new MenuItem("readdb");
            menuDatabase.getItems().add(miReaddb);
            MenuItem miRm = new MenuItem("rm or del");
            menuDatabase.getItems().add(miRm);
            MenuItem miRmAll = new MenuItem("rm* or del*");
            menuDatabase.getItems().add(miRmAll);
            MenuItem miSave = new MenuItem("save");
            menuDatabase.getItems().add(miSave);
             getItems().add(menuDatabase);

            getItems().add(new SeparatorMenuItem());

            Menu menuMatrixOperations = new Menu("Matrix Operations");
            MenuItem miMatrixOperations = new MenuItem("Index");
            menuMatrixOperations.getItems().add(miMatrixOperations);
            // Sends "index matrix" to the running program.
            miMatrixOperations.setOnAction(e -> callCommand("index matrix"));
            menuMatrixOperations.getItems().add(new SeparatorMenuItem());
            MenuItem miAdd = new MenuItem("add");
            menuMatrixOperations.getItems().add(miAdd);
            MenuItem miArpack = new MenuItem("arpack");
            menuMatrixOperations.getItems().add(miArpack);
            MenuItem miArray3dSlice = new MenuItem("array3d_slice");
            miArray3dSlice.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miArray3dSlice);
            MenuItem miArray3dUnSlice = new MenuItem("array3d_unslice");
            miArray3dUnSlice.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miArray3dUnSlice);
            MenuItem miCp = new MenuItem("cp");
            menuMatrixOperations.getItems().add(miCp);
            MenuItem miCpdg = new MenuItem("cpdg");
            menuMatrixOperations.getItems().add(miCpdg);
            MenuItem miDiagMult = new MenuItem("diag_mult");
            miDiagMult.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miDiagMult);
            MenuItem miDimReduce = new MenuItem("dim_reduce");
            miDimReduce.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miDimReduce);
            MenuItem miEigval = new MenuItem("eigval");
            menuMatrixOperations.getItems().add(miEigval);
            MenuItem miExtract = new MenuItem("extract");
            menuMatrixOperations.getItems().add(miExtract);
            MenuItem miFft = new MenuItem("fft");
            menuMatrixOperations.getItems().add(miFft);
            MenuItem miFftHelper = new MenuItem("fft_helper");
            miFftHelper.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miFftHelper);
            MenuItem miFtopro = new MenuItem("ftopro");
            menuMatrixOperations.getItems().add(miFtopro);
            MenuItem miGauss = new MenuItem("gauss");
            menuMatrixOperations.getItems().add(miGauss);
            MenuItem miGetDim = new MenuItem("get_dim");
            miGetDim.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miGetDim);
            MenuItem miIdent = new MenuItem("ident");
            menuMatrixOperations.getItems().add(miIdent);
            MenuItem miIdentc = new MenuItem("identc");
            menuMatrixOperations.getItems().add(miIdentc);
            MenuItem miIdenti = new MenuItem("identi");
            menuMatrixOperations.getItems().add(miIdenti);
            MenuItem miInput = new MenuItem("input");
            menuMatrixOperations.getItems().add(miInput);            
            MenuItem miInputc = new MenuItem("inputc");
            menuMatrixOperations.getItems().add(miInputc);            
            MenuItem miInputch = new MenuItem("inputch");
            menuMatrixOperations.getItems().add(miInputch);            
            MenuItem miInputi = new MenuItem("inputi");
            menuMatrixOperations.getItems().add(miInputi);
            MenuItem miInput3d = new MenuItem("input3d");
            menuMatrixOperations.getItems().add(miInput3d);            
            MenuItem miInput3dc = new MenuItem("input3dc");
            menuMatrixOperations.getItems().add(miInput3dc);            
            MenuItem miInput3di = new MenuItem("input3di");
            menuMatrixOperations.getItems().add(miInput3di);
            MenuItem miInterpolate = new MenuItem("interpolate");
            menuMatrixOperations.getItems().add(miInterpolate);
            MenuItem miInvert = new MenuItem("invert");
            menuMatrixOperations.getItems().add(miInvert);
            MenuItem miJacobi = new MenuItem("jacobi");
            menuMatrixOperations.getItems().add(miJacobi);
            MenuItem miJoinh = new MenuItem("joinh");
            menuMatrixOperations.getItems().add(miJoinh);
            MenuItem miJoinv = new MenuItem("joinv");
            menuMatrixOperations.getItems().add(miJoinv);
            MenuItem miMax = new MenuItem("max");
            menuMatrixOperations.getItems().add(miMax);
            MenuItem miMin = new MenuItem("min");
            menuMatrixOperations.getItems().add(miMin);
            MenuItem miMult = new MenuItem("mult");
            menuMatrixOperations.getItems().add(miMult);
            MenuItem miMultCol = new MenuItem("mult_col");
            miMultCol.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miMultCol);
            MenuItem miMultElem = new MenuItem("mult_elem");
            miMultElem.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miMultElem);
            MenuItem miNorm = new MenuItem("norm");
            menuMatrixOperations.getItems().add(miNorm);
            MenuItem miPmult = new MenuItem("pmult");
            menuMatrixOperations.getItems().add(miPmult);
            MenuItem miPrint = new MenuItem("print");
            menuMatrixOperations.getItems().add(miPrint);
            MenuItem miPrintf = new MenuItem("printf");
            menuMatrixOperations.getItems().add(miPrintf);
            MenuItem miPrinti = new MenuItem("printi");
            menuMatrixOperations.getItems().add(miPrinti);
            MenuItem miPsolve = new MenuItem("psolve");
            menuMatrixOperations.getItems().add(miPsolve);
            MenuItem miPsolve16 = new MenuItem("psolve16");
            menuMatrixOperations.getItems().add(miPsolve16);
            MenuItem miPtoful = new MenuItem("ptoful");
            menuMatrixOperations.getItems().add(miPtoful);
            MenuItem miPtosparse = new MenuItem("ptosparse");
            menuMatrixOperations.getItems().add(miPtosparse);
            MenuItem miPut = new MenuItem("put");
            menuMatrixOperations.getItems().add(miPut);
            MenuItem miPutdg = new MenuItem("putdg");
            menuMatrixOperations.getItems().add(miPutdg);
            MenuItem miScale = new MenuItem("scale");
            menuMatrixOperations.getItems().add(miScale);
            MenuItem miSeries = new MenuItem("series");
            menuMatrixOperations.getItems().add(miSeries);
            MenuItem miSeries2d = new MenuItem("series2d");
            menuMatrixOperations.getItems().add(miSeries2d);
            MenuItem miSetch = new MenuItem("setch");
            menuMatrixOperations.getItems().add(miSetch);
            MenuItem miSeti = new MenuItem("seti");
            menuMatrixOperations.getItems().add(miSeti);
            MenuItem miSetr = new MenuItem("setr");
            menuMatrixOperations.getItems().add(miSetr);
            MenuItem miSort = new MenuItem("sort");
            menuMatrixOperations.getItems().add(miSort);
            MenuItem miSparseMatrixClean = new MenuItem("sparse_matrix_clean");
            miSparseMatrixClean.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miSparseMatrixClean);
            MenuItem miSparseMult = new MenuItem("sparse_mult");
            miSparseMult.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miSparseMult);
            MenuItem miSplit = new MenuItem("split");
            menuMatrixOperations.getItems().add(miSplit);
            MenuItem miSub = new MenuItem("sub");
            menuMatrixOperations.getItems().add(miSub);
            MenuItem miSubcol = new MenuItem("subcol");
            menuMatrixOperations.getItems().add(miSubcol);
            MenuItem miSumcol = new MenuItem("sumcol");
            menuMatrixOperations.getItems().add(miSumcol);
            
            MenuItem miTmult = new MenuItem("tmult");
            menuMatrixOperations.getItems().add(miTmult);
            MenuItem miToComplex = new MenuItem("to_complex");
            miToComplex.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miToComplex);
            MenuItem miToComplex2 = new MenuItem("to_complex2");
            miToComplex2.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miToComplex2);
            MenuItem miToInt = new MenuItem("to_int");
            miToInt.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miToInt);
            MenuItem miToReal = new MenuItem("to_real");
            miToReal.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miToReal);
            MenuItem miToReal16 = new MenuItem("to_real16");
            miToReal16.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miToReal16);
            MenuItem miToVector = new MenuItem("to_vector");
            miToVector.setMnemonicParsing(false);
            menuMatrixOperations.getItems().add(miToVector);            
            MenuItem miTrans = new MenuItem("trans");
            menuMatrixOperations.getItems().add(miTrans);
            MenuItem miUnsplit = new MenuItem("unsplit");
            menuMatrixOperations.getItems().add(miUnsplit);
            MenuItem miUnwrap = new MenuItem("unwrap");
            menuMatrixOperations.getItems().add(miUnwrap);
            MenuItem miWrap = new MenuItem("wrap");
            menuMatrixOperations.getItems().add(miWrap);
            MenuItem miXprint = new MenuItem("xprint");
            menuMatrixOperations.getItems().add(miXprint);
            MenuItem miZero = new MenuItem("zero");
            menuMatrixOperations.getItems().add(miZero);
            MenuItem miZeroc = new MenuItem("zeroc");
            menuMatrixOperations.getItems().add(miZeroc);
            MenuItem miZeroi = new MenuItem("zeroi");
            menuMatrixOperations.getItems().add(miZeroi);
            // A trailing separator closes the matrix submenu after its last item.
            menuMatrixOperations.getItems().add(new SeparatorMenuItem());
            getItems().add(menuMatrixOperations);

            Menu menuMathFunctions = new Menu("Math Functions");
            MenuItem miMathFunctions = new MenuItem("Index");
            menuMathFunctions.getItems().add(miMathFunctions);
            // Sends "index functions" to the running program.
            miMathFunctions.setOnAction(e -> callCommand("index functions"));
            menuMathFunctions.getItems().add(new SeparatorMenuItem());
            MenuItem miAbs = new MenuItem("abs");
            menuMathFunctions.getItems().add(miAbs);
            MenuItem miAcos = new MenuItem("acos");
            menuMathFunctions.getItems().add(miAcos);
            MenuItem miAsin = new MenuItem("asin");
            menuMathFunctions.getItems().add(miAsin);
            MenuItem miAtan = new MenuItem("atan");
            menuMathFunctions.getItems().add(miAtan);
            MenuItem miBesselj = new MenuItem("bessel_j");
            miBesselj.setMnemonicParsing(false);
            menuMathFunctions.getItems().add(miBesselj);
            MenuItem miBessely = new MenuItem("bessel_y");
            miBessely.setMnemonicParsing(false);
            menuMathFunctions.getItems().add(miBessely);
            MenuItem miConjgate = new MenuItem("conjugate");
            menuMathFunctions.getItems().add(miConjgate);
            MenuItem miCos = new MenuItem("cos");
            menuMathFunctions.getItems().add(miCos);
            MenuItem miCosh = new MenuItem("cosh");
            menuMathFunctions.getItems().add(miCosh);
            MenuItem miEpsilon = new MenuItem("epsilon");
            menuMathFunctions.getItems().add(miEpsilon);
            MenuItem miErf = new MenuItem("erf");
            menuMathFunctions.getItems().add(miErf);
            MenuItem miErfc = new MenuItem("erfc");
            menuMathFunctions.getItems().add(miErfc);
            MenuItem miErfcScaled = new MenuItem("erfc_scaled");
            miErfcScaled.setMnemonicParsing(false);
            menuMathFunctions.getItems().add(miErfcScaled);
            MenuItem miExp = new MenuItem("exp");
            menuMathFunctions.getItems().add(miExp);
            MenuItem miGamma = new MenuItem("gamma");
            menuMathFunctions.getItems().add(miGamma);
            MenuItem miLog = new MenuItem("log");
            menuMathFunctions.getItems().add(miLog);
            MenuItem miLog10 = new MenuItem("log10");
            menuMathFunctions.getItems().add(miLog10);
            MenuItem miPi = new MenuItem("pi");
            menuMathFunctions.getItems().add(miPi);
            MenuItem miPower = new MenuItem("power");
            menuMathFunctions.getItems().add(miPower);
            MenuItem miSin = new MenuItem("sin");
            menuMathFunctions.getItems().add(miSin);
            MenuItem miSinh = new MenuItem("sinh");
            menuMathFunctions.getItems().add(miSinh);
            MenuItem miSqrt = new MenuItem("sqrt");
            menuMathFunctions.getItems().add(miSqrt);
            MenuItem miTan = new MenuItem("tan");
            menuMathFunctions.getItems().add(miTan);
            MenuItem miTanh = new MenuItem("tanh");
            menuMathFunctions.getItems().add(miTanh);
            getItems().add(menuMathFunctions);

            getItems().add(new SeparatorMenuItem());
            Menu menuFECommands = new Menu("FE Commands");
            MenuItem miFECommands = new MenuItem("Index");
            menuFECommands.getItems().add(miFECommands);
            // Sends "index fe_commands" to the running program.
            miFECommands.setOnAction(e -> callCommand("index fe_commands"));
            menuFECommands.getItems().add(new SeparatorMenuItem());
            MenuItem miBcid = new MenuItem("bcid");
            menuFECommands.getItems().add(miBcid);
            MenuItem miBodyFrc2d = new MenuItem("body_frc2d");
            miBodyFrc2d.setMnemonicParsing(false);
            menuFECommands.getItems().add(miBodyFrc2d);
            MenuItem miCheckDiag = new MenuItem("check_diag");
            miCheckDiag.setMnemonicParsing(false);
            menuFECommands.getItems().add(miCheckDiag);
            MenuItem miConcDeckLoads = new MenuItem("conc_deck_loads");
            miConcDeckLoads.setMnemonicParsing(false);
            menuFECommands.getItems().add(miConcDeckLoads);            
            MenuItem miConsolidation = new MenuItem("consolidation");
            menuFECommands.getItems().add(miConsolidation);
            MenuItem miCpTables = new MenuItem("cp_tables");
            miCpTables.setMnemonicParsing(false);
            menuFECommands.getItems().add(miCpTables);
            MenuItem miCurrentVelocity = new MenuItem("current_velocity");
            miCurrentVelocity.setMnemonicParsing(false);
            menuFECommands.getItems().add(miCurrentVelocity);
            MenuItem miDirectTH = new MenuItem("direct_th");
            miDirectTH.setMnemonicParsing(false);
            menuFECommands.getItems().add(miDirectTH);
            MenuItem miDispCntl = new MenuItem("disp_cntl");
            miDispCntl.setMnemonicParsing(false);
            menuFECommands.getItems().add(miDispCntl);            
            MenuItem miDistrDeckLoads = new MenuItem("dist_deck_loads");
            miDistrDeckLoads.setMnemonicParsing(false);
            menuFECommands.getItems().add(miDistrDeckLoads);
            MenuItem miElIsoMatl = new MenuItem("el_iso_matl");
            miElIsoMatl.setMnemonicParsing(false);
            menuFECommands.getItems().add(miElIsoMatl);            
            MenuItem miElemAlias = new MenuItem("elem_alias");
            miElemAlias.setMnemonicParsing(false);
            menuFECommands.getItems().add(miElemAlias);
            MenuItem miElemGrp = new MenuItem("elem_grp");
            miElemGrp.setMnemonicParsing(false);
            menuFECommands.getItems().add(miElemGrp);
            MenuItem miElemXX = new MenuItem("elemXX");
            menuFECommands.getItems().add(miElemXX);
            MenuItem miEqDir = new MenuItem("eq_direction");
            miEqDir.setMnemonicParsing(false);
            menuFECommands.getItems().add(miEqDir);            
            MenuItem miExportGraphics = new MenuItem("export_graphics");
            miExportGraphics.setMnemonicParsing(false);
            menuFECommands.getItems().add(miExportGraphics);            
            MenuItem miFemError = new MenuItem("fem_error");
            miFemError.setMnemonicParsing(false);
            menuFECommands.getItems().add(miFemError);            
            MenuItem miFormG = new MenuItem("form_G");
            miFormG.setMnemonicParsing(false);
            menuFECommands.getItems().add(miFormG);
            MenuItem miFormC = new MenuItem("form_c");
            miFormC.setMnemonicParsing(false);
            menuFECommands.getItems().add(miFormC);
            MenuItem miFormK = new MenuItem("form_k");
            miFormK.setMnemonicParsing(false);
            menuFECommands.getItems().add(miFormK);
            MenuItem miFormM = new MenuItem("form_m");
            miFormM.setMnemonicParsing(false);
            menuFECommands.getItems().add(miFormM);
            MenuItem miFormLagrangeG = new MenuItem("form_lagrangeG");
            miFormLagrangeG.setMnemonicParsing(false);
            menuFECommands.getItems().add(miFormLagrangeG);            
            MenuItem miImposedDispl = new MenuItem("imposed_displ");
            miImposedDispl.setMnemonicParsing(false);
            menuFECommands.getItems().add(miImposedDispl);
            MenuItem miInitialConditions = new MenuItem("initial_conditions");
            miInitialConditions.setMnemonicParsing(false);
            menuFECommands.getItems().add(miInitialConditions);
            MenuItem miLoadSummary = new MenuItem("load_summary");
            miLoadSummary.setMnemonicParsing(false);
            menuFECommands.getItems().add(miLoadSummary);             
            MenuItem miLsolve = new MenuItem("lsolve");
            menuFECommands.getItems().add(miLsolve);            
            MenuItem miMass = new MenuItem("mass");
            menuFECommands.getItems().add(miMass);
            MenuItem miMassSummary = new MenuItem("mass_summary");
            miMassSummary.setMnemonicParsing(false);
            menuFECommands.getItems().add(miMassSummary);
            MenuItem miMergeNodes = new MenuItem("merge_nodes");
            miMergeNodes.setMnemonicParsing(false);
            menuFECommands.getItems().add(miMergeNodes);                          
            MenuItem miModalTH = new MenuItem("modal_th");
            miModalTH.setMnemonicParsing(false);
            menuFECommands.getItems().add(miModalTH);
            MenuItem miNodalConstraint = new MenuItem("nodal_constraint");
            miNodalConstraint.setMnemonicParsing(false);
            menuFECommands.getItems().add(miNodalConstraint);
            MenuItem miNodalDisp = new MenuItem("nodal_disp");
            miNodalDisp.setMnemonicParsing(false);
            menuFECommands.getItems().add(miNodalDisp);
            MenuItem miNodalPressure = new MenuItem("nodal_pressure");
            miNodalPressure.setMnemonicParsing(false);
            menuFECommands.getItems().add(miNodalPressure);            
            MenuItem miNodef = new MenuItem("nodef");
            menuFECommands.getItems().add(miNodef);
            MenuItem miNodes = new MenuItem("nodes");
            menuFECommands.getItems().add(miNodes);            
            MenuItem miNodeGen = new MenuItem("node_gen");
            miNodeGen.setMnemonicParsing(false);
            menuFECommands.getItems().add(miNodeGen);            
            MenuItem miNodeOrder = new MenuItem("node_order");
            miNodeOrder.setMnemonicParsing(false);
            menuFECommands.getItems().add(miNodeOrder);            
            MenuItem miNodeStr = new MenuItem("node_str");
            miNodeStr.setMnemonicParsing(false);
            menuFECommands.getItems().add(miNodeStr);                     
            MenuItem miNsolve = new MenuItem("nsolve");
            menuFECommands.getItems().add(miNsolve);
            MenuItem miNumEqs = new MenuItem("num_eqs");
            miNumEqs.setMnemonicParsing(false);
            menuFECommands.getItems().add(miNumEqs);            
            MenuItem miPbcid = new MenuItem("pbcid");
            menuFECommands.getItems().add(miPbcid);
            MenuItem miPbody_frc2d = new MenuItem("pbody_frc2d");
            miPbody_frc2d.setMnemonicParsing(false);
            menuFECommands.getItems().add(miPbody_frc2d);
            MenuItem miPcurrentvelocity = new MenuItem("pcurrentvelocity");
            menuFECommands.getItems().add(miPcurrentvelocity);
            MenuItem miPdeckLoads = new MenuItem("pdeck_loads");
            miPdeckLoads.setMnemonicParsing(false);
            menuFECommands.getItems().add(miPdeckLoads);             
            MenuItem miPdisp = new MenuItem("pdisp");
            menuFECommands.getItems().add(miPdisp);
            MenuItem miPelemXX = new MenuItem("pelemXX");
            menuFECommands.getItems().add(miPelemXX);
            MenuItem miPeqs = new MenuItem("peqs");
            menuFECommands.getItems().add(miPeqs);
            MenuItem miPimposedDispl = new MenuItem("pimposed_displ");
            miPimposedDispl.setMnemonicParsing(false);
            menuFECommands.getItems().add(miPimposedDispl);             
            MenuItem miPmass = new MenuItem("pmass");
            menuFECommands.getItems().add(miPmass);
            MenuItem miPndisp = new MenuItem("pndisp");
            menuFECommands.getItems().add(miPndisp);            
            MenuItem miPndispTH = new MenuItem("pndisp_th");
            miPndispTH.setMnemonicParsing(false);
            menuFECommands.getItems().add(miPndispTH);            
            MenuItem miPnodef = new MenuItem("pnodef");
            menuFECommands.getItems().add(miPnodef);
            MenuItem miPnodes = new MenuItem("pnodes");
            menuFECommands.getItems().add(miPnodes);
            MenuItem miPresponse = new MenuItem("presponse");
            menuFECommands.getItems().add(miPresponse);
            MenuItem miPstate = new MenuItem("pstate");
            menuFECommands.getItems().add(miPstate);
            MenuItem miResponse = new MenuItem("response");
            menuFECommands.getItems().add(miResponse);
            MenuItem miRigidModes = new MenuItem("rigid_modes");
            miRigidModes.setMnemonicParsing(false);
            menuFECommands.getItems().add(miRigidModes);                   
            MenuItem miState = new MenuItem("state");
            menuFECommands.getItems().add(miState);
            MenuItem miWaterWaves = new MenuItem("water_waves");
            miWaterWaves.setMnemonicParsing(false);
            menuFECommands.getItems().add(miWaterWaves);            
            getItems().add(menuFECommands);

            Menu menuFE = new Menu("Finite Elements");
            MenuItem miFE = new MenuItem("Index");
            menuFE.getItems().add(miFE);
            // Sends "index fe_elements" to the running program.
            miFE.setOnAction(e -> callCommand("index fe_elements"));
            menuFE.getItems().add(new SeparatorMenuItem());
            MenuItem miBeam3d = new MenuItem("beam3d");
            menuFE.getItems().add(miBeam3d);
            MenuItem miBiot1d234 = new MenuItem("biot1d234");
            menuFE.getItems().add(miBiot1d234);
            MenuItem miBiot2d3to9 = new MenuItem("biot2d3to9");
            menuFE.getItems().add(miBiot2d3to9);                      
            MenuItem miCable = new MenuItem("cable");
            menuFE.getItems().add(miCable);
            MenuItem miContact_spring = new MenuItem("contact_spring");
            miContact_spring.setMnemonicParsing(false);
            menuFE.getItems().add(miContact_spring);  
            MenuItem miD1l234 = new MenuItem("d1l234");
            menuFE.getItems().add(miD1l234);
            MenuItem miD1l234v2 = new MenuItem("d1l234v2");
            menuFE.getItems().add(miD1l234v2);             
            MenuItem miD2l3to9 = new MenuItem("d2l3to9");
            menuFE.getItems().add(miD2l3to9);
            MenuItem miD2ltri = new MenuItem("d2ltri");
            menuFE.getItems().add(miD2ltri);
            MenuItem miIFEM2D = new MenuItem("iFEM2D");
            menuFE.getItems().add(miIFEM2D);             
            MenuItem miInterface = new MenuItem("interface");
            menuFE.getItems().add(miInterface);
            MenuItem miIsomin6 = new MenuItem("isomin6");
            menuFE.getItems().add(miIsomin6);
            MenuItem miMin3s = new MenuItem("min3s");
            menuFE.getItems().add(miMin3s);
            MenuItem miMin5s = new MenuItem("min5s");
            menuFE.getItems().add(miMin5s);
            MenuItem miMin4t = new MenuItem("min4t");
            menuFE.getItems().add(miMin4t);
            MenuItem miMin6 = new MenuItem("min6");
            menuFE.getItems().add(miMin6);
            MenuItem miNbeam2d = new MenuItem("nbeam2d");
            menuFE.getItems().add(miNbeam2d);
            MenuItem miPbridge = new MenuItem("pbridge");
            menuFE.getItems().add(miPbridge);              
            MenuItem miNtruss = new MenuItem("ntruss");
            menuFE.getItems().add(miNtruss);            
            MenuItem miSpring = new MenuItem("spring");
            menuFE.getItems().add(miSpring);
            MenuItem miSmth1c = new MenuItem("smth1c");
            menuFE.getItems().add(miSmth1c);
            MenuItem miSmth1l = new MenuItem("smth1l");
            menuFE.getItems().add(miSmth1l);
            MenuItem miSmth1q = new MenuItem("smth1q");
            menuFE.getItems().add(miSmth1q);
            MenuItem miSmth2l = new MenuItem("smth2l");
            menuFE.getItems().add(miSmth2l);            
            MenuItem miSmth2q = new MenuItem("smth2q");
            menuFE.getItems().add(miSmth2q);            
            MenuItem miSmthspr = new MenuItem("smthspr");
            menuFE.getItems().add(miSmthspr);
            MenuItem miStiff2n = new MenuItem("stiff2n");
            menuFE.getItems().add(miStiff2n);
            MenuItem miTruss = new MenuItem("truss");
            menuFE.getItems().add(miTruss);
            getItems().add(menuFE);
        }
    }	// end MainScreenCommandsMenu

    /**
     * View menu: an X-Y plot and a data export, both working on the selected database entry, and a
     * mesh viewer that asks for a file.
     */
    class MainScreenViewMenu extends Menu {
        public MainScreenViewMenu() {
            super("View");

            MenuItem miViewXYPlot = new MenuItem("X-Y Plot");
                miViewXYPlot.setAccelerator(KeyCombination.keyCombination("Shortcut+Y"));
                this.getItems().add(miViewXYPlot);
            // Needs an entry selected in mainDbBox. XY_Plot first shows its own dialog; the plot
            // is drawn only when isPlotValid reports a confirmed choice, so Cancel ends the action
            // quietly.
            miViewXYPlot.setOnAction(e -> {
                if (selectedDbMember == null) {
                    Alerts.displayAlert("X-Y Plot", "Select matrix from database to plot");
                    return;
                }
                XY_Plot xyPlot = new XY_Plot(selectedDbMember);
                xyPlot.dialogXYPlot();
                // cancel or okay button press
                if (!xyPlot.isPlotValid()) return;
                xyPlot.displayXYPlot();
            });

            MenuItem miViewDBNode = new MenuItem("View Data");
            miViewDBNode.setAccelerator(KeyCombination.keyCombination("Shortcut+D"));
            this.getItems().add(miViewDBNode);
            // Exports the selected entry as <folder>/<name>_export.csv (folder "/work" with
            // project "beam" gives "/work/beam_export.csv") and opens that file with the system's
            // default application.
            miViewDBNode.setOnAction(e -> { 
                if (selectedDbMember == null) {
                    Alerts.displayAlert("View Data", "Select array from database to view");
                    return;
                }
                // try-with-resources closes and flushes the writer before the file is handed to
                // another application. The inner catch reports write errors; the outer one reports
                // a failure to create or close the file.
                try (BufferedWriter br = new BufferedWriter(new FileWriter(
                    String.format("%s/%s_export.csv", project.getProjectDirectory(), project.getName())))) {
                    try {
                        Project.db.exportTabData(selectedDbMember, br);
                    } catch (IOException ex) {
                        Alerts.displayAlert("View Data", "Unable to write file");
                    }
                } catch (IOException ex) {
                    Alerts.displayAlert("View Data", "Opening file failed");
                }  

                waitForFile(String.format("%s/%s", project.getProjectDirectory(), project.getName()));

                // open csv data file in the default application to view
                new Thread(() -> {
                    try {
                        Desktop.getDesktop().open(new File(
                            String.format("%s/%s_export.csv", project.getProjectDirectory(), project.getName())));
                    } catch (IOException ex) {
                        Alerts.displayAlert("View Data", "Exporting data to another application failed");
                    }
                }).start();
             }); 

            // Shortcut+J opens the mesh file dialog; the mesh is only built when a file name comes
            // back.
            MenuItem miViewMesh = new MenuItem("Mesh");
                miViewMesh.setAccelerator(KeyCombination.keyCombination("Shortcut+J"));
                this.getItems().add(miViewMesh);
            miViewMesh.setOnAction(e -> { 
                // getMeshFileName returns the full path of the chosen file, or an empty string
                // when its window was closed.
                String meshFileName = getMeshFileName(); 
                if (meshFileName == "") return;
                // Mesh receives the full path built by getMeshFileName, base path plus file name.
                Mesh mesh = new Mesh(meshFileName);
                mesh.displayMesh();
            });
       } 

       /**
        * Asks for a mesh file inside the project folder. The name is appended directly to
        * project.getBaseFilePath(), so with base "/work/" and name "hull.msh" the result is
        * "/work/hull.msh". OK closes the dialog only when that path is an existing file, and
        * closing the window sets the text to null, which turns into an empty return value.
        */
       private String getMeshFileName() {
            Stage window = new Stage();
            // prevent parent window from receiving more user events
            window.initModality(Modality.APPLICATION_MODAL);
            window.setTitle("Select Mesh File");
            window.setMinWidth(320);  
            // Windows-only title bar icons, in the same two sizes as the other dialogs.
            if (preferences.isWindows()) {      // Windows only
                // used in Windows title bar only
                Image icon = new Image("/HYDRAN-XR-32x32.png");
                window.getIcons().add(icon);
                icon = new Image("/HYDRAN-XR-16x16.png");
                window.getIcons().add(icon);
            }

            Button btnOK = new Button("OK");        
            Button btnPickFile = new Button("...");        
            Label labelTitle = new Label("Enter mesh file name (must be in project folder)");
            TextField txtField = new TextField();
            // A preferred width of 300 pixels gives room for typical file names.
            txtField.setPrefWidth(300.0);
            // set focus next available thread loop after creation of modal
            Platform.runLater(new Runnable() {
                @Override 
                public void run() {
                    // Runs after the current event has been handled, once the modal window is on
                    // screen, so the field has keyboard focus and the user can type at once.
                    txtField.requestFocus();
                }
            });
            // set default button when ENTER key is pressed
            txtField.setOnAction(e -> {
                // Enter in the field makes OK the default button and focuses it, so a second Enter
                // confirms; the first only leaves the field.
                btnOK.setDefaultButton(true);
                btnOK.requestFocus();
            });

            window.setOnCloseRequest(e -> {  
                // A null text marks the dialog as cancelled; the code after showAndWait tests for
                // it and returns "".
                txtField.setText(null);
                window.close();
             });

            GridPane grid = new GridPane();
            grid.setHgap(10);
            grid.setVgap(10);
            grid.setPadding(new Insets(10, 10, 10, 10));
            grid.add(labelTitle, 0, 0);
            // The same grid layout as the executable dialog: instruction in row 0, field and "..."
            // in row 1, OK alone in column 3 of row 2.
            grid.add(btnOK, 3, 2);
            grid.add(txtField, 0, 1);
            grid.add(btnPickFile, 1, 1);

            window.setScene(new Scene(grid));
    
             // use FileChooser set to search for mesh files
            btnPickFile.setOnAction(e -> {
                final FileChooser chooser = new FileChooser();
                chooser.setTitle("Find mesh file (must be in project folder)");
                // Starts in the project folder and shows only *.msh files. Only the file name is
                // kept, so the path checked at OK and returned is always rebuilt from the project
                // folder.
                chooser.setInitialDirectory(new File(project.getBaseFilePath()));
                chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Mesh Files", "*.msh"));
                final File selectedFile = chooser.showOpenDialog(window);
                if (selectedFile != null) {
                    txtField.setText(selectedFile.getName());
                }
            });

            btnOK.setOnAction(e -> {
                // The typed or chosen name is resolved against the project folder; a path that is
                // not an existing file keeps the dialog open with an alert.
                File f = new File(project.getBaseFilePath() + txtField.getText());
                if (f.isFile() ) {
                    window.close();
                } else {
                    Alerts.displayAlert("Selecting Mesh File", "Could not open file.");
                }
            });

            // Blocks until OK accepts the file or the window is closed.
            window.showAndWait();

            if (txtField.getText() != null)
                return project.getBaseFilePath() + txtField.getText();
            else 
                return "";
       }    

    }

    /**
     * Edit menu: actions on the selected database entry, each carried out by sending a command to
     * the program or by editing the input box.
     */
    class MainScreenEditMenu extends Menu {
        public MainScreenEditMenu() {
            super("Edit");

            MenuItem miInfo = new MenuItem("Info...");
                miInfo.setAccelerator(KeyCombination.keyCombination("Shortcut+I"));
                getItems().add(miInfo);
            miInfo.setOnAction(e -> {
                if (selectedDbMember == null) {
                    Alerts.displayAlert("Info", "Select array from database to get info");
                    return;
                }
                callCommand("ll " + selectedDbMember);
            });

            getItems().add(new SeparatorMenuItem());

            MenuItem miPaste = new MenuItem("Paste...");
                // Shortcut+F appends the selected entry name and a space at the end of the input,
                // so several names can be collected into one command.
                miPaste.setAccelerator(new KeyCodeCombination(KeyCode.F, KeyCombination.SHORTCUT_DOWN));
                getItems().add(miPaste);
            miPaste.setOnAction(e -> {
                if (selectedDbMember == null) {
                    Alerts.displayAlert("Paste", "Select array from database to paste");
                    return;
                }
                mainInputBox.appendText(selectedDbMember + " ");
            });

            getItems().add(new SeparatorMenuItem());

            MenuItem miDeleteOne = new MenuItem("Delete...");
                // Shortcut+X deletes the selected entry with "rm <entry>", but only while the
                // database list has keyboard focus; in any other case the action does nothing.
                miDeleteOne.setAccelerator(KeyCombination.keyCombination("Shortcut+X"));
                getItems().add(miDeleteOne);
            miDeleteOne.setOnAction(e -> { 
                if (mainDbBox.isFocused()) {
                    if (selectedDbMember == null) {
                        Alerts.displayAlert("Delete", "Select array from database to delete");
                        return;
                    }
                    // delete selected database entry via command
                    callCommand("rm " + selectedDbMember);
                }
            });

            MenuItem miClearAll = new MenuItem("Delete All");
                // Shift+Shortcut+X sends "clear", again only while the database list has focus.
                miClearAll.setAccelerator(new KeyCodeCombination(KeyCode.X, 
                        KeyCombination.SHIFT_DOWN, KeyCombination.SHORTCUT_DOWN));
                getItems().add(miClearAll);
            miClearAll.setOnAction(e -> { 
                if (mainDbBox.isFocused()) {
                    callCommand("clear");
                }
            });          
        }

    }

    /**
     * File menu: switching projects, saving, reloading the database and quitting, each built from
     * commands sent to the running program.
     */
    class MainScreenFileMenu extends Menu {
        /**
         * "Quit" on Mac and "Exit" elsewhere; it is used both as the item label and in the prompt,
         * e.g. "Exit HYDRAN-XR?".
         */
        private final String osQuit;

        public MainScreenFileMenu() {
            super("File");

            MenuItem miChangeProject = new MenuItem("Change Project");
                miChangeProject.setAccelerator(KeyCombination.keyCombination("Shortcut+N"));
                getItems().add(miChangeProject);
            // The current project is saved through the program before the Change Project dialog
            // opens, so its data is written even if the switch then goes ahead.
            miChangeProject.setOnAction(e -> {
                callCommand("save");
                selectAndOpenProjectOnly();
            });

            MenuItem miSaveProject = new MenuItem("Save Project");
                miSaveProject.setAccelerator(KeyCombination.keyCombination("Shortcut+S"));
                getItems().add(miSaveProject);
            // Save Project and Save DB both send the same "save" command.
            miSaveProject.setOnAction(e -> callCommand("save"));

            getItems().add(new SeparatorMenuItem());

            MenuItem miSaveDB = new MenuItem("Save DB");
                getItems().add(miSaveDB);
            miSaveDB.setOnAction(e -> callCommand("save"));

            getItems().add(new SeparatorMenuItem());

            MenuItem miReloadDB = new MenuItem("Reload DB");
                miReloadDB.setAccelerator(KeyCombination.keyCombination("Shortcut+R"));
                getItems().add(miReloadDB);
            // Sends "save", waits until the file at base path plus project name stops growing,
            // then pauses a further 500 ms before clearing and reloading the database, so the
            // reload reads what the program has written. All of this runs on the JavaFX thread, so
            // the window freezes until it is done.
            miReloadDB.setOnAction(e -> {
                callCommand("save");
                waitForFile(project.getBaseFilePath() + project.getName());
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                project.clearDatabase();
                project.loadDatabase();
            });

             getItems().add(new SeparatorMenuItem());

            if (preferences.isMac()) {
                osQuit = "Quit";
            } else {
                osQuit = "Exit";
            }
            MenuItem miQuit = new MenuItem(osQuit);
                miQuit.setAccelerator(KeyCombination.keyCombination("Shortcut+Q"));
                getItems().add(miQuit);
            miQuit.setOnAction(e -> {
                    // While the program runs, the user must confirm before quitting; once it has
                    // stopped, the application exits without asking.
                    if (program.isRunning()) {
                        if ((Alerts.displayConfirmQuit(windowTitle, 
                            String.format("%s %s?", osQuit, PROGRAM_NAME), "Check to save database"))) closeProgram();
                    } else {
                        closeProgram();
                    }
            });
        }
    } 	// end MainScreenFileMenu menu
}
