/*
 * Lets a test thread drive the running JavaFX program. Work on the scene graph goes to the JavaFX
 * thread through call, run or later. waitFor polls a supplier on that thread until it yields a
 * value, and window, dialog and find build on it to locate stages, alerts and controls by title,
 * text or type. Actions that may open a modal dialog go through later or fire, so the test thread
 * stays free to answer that dialog with answer or ok.
 */
package com.lorvilor;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Drives the program's windows from a test thread: the JavaFX toolkit, waiting for windows and
 * alerts, finding controls and firing them.
 */
public final class Fx
{
    public static void start()
    {
        try
        {
            Platform.startup(() -> {});
        }
        catch (IllegalStateException alreadyStarted)
        {
            // started by an earlier test of this JVM
        }
        // Without this, JavaFX exits when its last window is hidden; after that, runLater tasks no
        // longer run and every later wait would time out.
        Platform.setImplicitExit(false);
    }

    /** Runs on the JavaFX thread and waits for the result. */
    public static <T> T call(Callable<T> callable)
    {
        // Runs directly when already on the JavaFX thread, because posting with runLater and then
        // blocking on the future would wait on the very thread that has to run the task.
        if (Platform.isFxApplicationThread())
        {
            try
            {
                return callable.call();
            }
            catch (Exception e)
            {
                throw new AssertionError("JavaFX call failed", e);
            }
        }
        // Any throwable, assertion errors included, comes back through the future. A call that
        // takes over 20 seconds, such as one held in showAndWait, fails with an AssertionError
        // instead of hanging the test.
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try
            {
                future.complete(callable.call());
            }
            catch (Throwable t)
            {
                future.completeExceptionally(t);
            }
        });
        try
        {
            return future.get(20, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            throw new AssertionError("JavaFX call failed", e);
        }
    }

    public static void run(Runnable runnable)
    {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Starts an action that may block in showAndWait, without waiting for it. */
    public static void later(Runnable runnable)
    {
        Platform.runLater(runnable);
    }

    public static <T> T waitFor(String what, Supplier<T> supplier)
    {
        // Polls every 50 ms for up to 15 seconds, running the supplier on the JavaFX thread each
        // time. Both null and Boolean.FALSE mean not yet, so a supplier can return either a found
        // object or a condition such as isShowing.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end)
        {
            T value = call(supplier::get);
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            sleep(50);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    public static Stage window(String title)
    {
        // Alert windows are Stages too and can share a title with a window, so stages whose root
        // is a DialogPane are skipped.
        return waitFor("window " + title, () -> {
            for (Window w : Window.getWindows())
                if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())
                        && !(w.getScene().getRoot() instanceof DialogPane))
                    return (Stage) w;
            return null;
        });
    }

    public static DialogPane dialog(String text)
    {
        return waitFor("dialog " + text, () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                {
                    DialogPane pane = (DialogPane) w.getScene().getRoot();
                    // Matches either the content text or the window title. An alert built with
                    // null content text, as displayTextArea makes it, can only be found by its
                    // title.
                    if (text.equals(pane.getContentText()) || text.equals(((Stage) w).getTitle()))
                        return pane;
                }
            return null;
        });
    }

    /** Waits for the alert with this text and presses the button. */
    public static void answer(String text, ButtonType button)
    {
        DialogPane pane = dialog(text);
        // The window is taken before the button is pressed so the wait below can watch it close.
        // Waiting for the close keeps the next dialog lookup from finding this same alert again.
        Window window = pane.getScene().getWindow();
        run(() -> ((Button) pane.lookupButton(button)).fire());
        waitFor("dialog closed", () -> !window.isShowing());
    }

    public static void ok(String text)
    {
        answer(text, ButtonType.OK);
    }

    public static void tick(DialogPane pane)
    {
        // Ticks the first check box in the pane, in scene-graph order.
        run(() -> all(pane, CheckBox.class).get(0).setSelected(true));
    }

    public static <T extends Node> ObservableList<T> all(Parent root, Class<T> type)
    {
        ObservableList<T> found = javafx.collections.FXCollections.observableArrayList();
        collect(root, type, found);
        return found;
    }

    private static <T extends Node> void collect(Node node, Class<T> type, ObservableList<T> found)
    {
        // Walks the tree preorder and depth first: each node comes before its children, and
        // siblings keep their order. The tests rely on this when they take the first or second
        // text field.
        if (type.isInstance(node))
            found.add(type.cast(node));
        if (node instanceof Parent)
            for (Node child : ((Parent) node).getChildrenUnmodifiable())
                collect(child, type, found);
    }

    public static <T extends Node> T find(Stage stage, Class<T> type, Predicate<T> predicate)
    {
        // get(0) throws when nothing matches, and call turns that into an AssertionError.
        return call(() -> all(stage.getScene().getRoot(), type).filtered(predicate).get(0));
    }

    public static Button button(Stage stage, String text)
    {
        return find(stage, Button.class, b -> text.equals(b.getText()));
    }

    /** The menu item at this path of the window's menu bar, such as "File", "Close". */
    public static MenuItem menuItem(Stage stage, String... path)
    {
        MenuBar bar = find(stage, MenuBar.class, b -> true);
        ObservableList<? extends MenuItem> items = bar.getMenus();
        MenuItem item = null;
        for (String name : path)
        {
            // Each name is looked up among the current items. Only a Menu leads one level down; a
            // plain item leaves the list as it was.
            item = items.filtered(i -> name.equals(i.getText())).get(0);
            if (item instanceof Menu)
                items = ((Menu) item).getItems();
        }
        return item;
    }

    /** Fires a menu item whose action may open a modal dialog. */
    public static void fire(MenuItem item)
    {
        // Posted with later because the action may open a modal dialog, and its showAndWait would
        // hold up call until the dialog closed.
        later(item::fire);
    }
}
