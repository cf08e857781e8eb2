package com.lorvilor;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

/**
 * Modal dialogs shared by all windows of the program. Each one blocks its caller until it is
 * closed.
 */
public class Alerts
{
    /**
     * A message with an OK button. Called off the JavaFX thread (by OutputThread), the alert is
     * handed to the JavaFX thread and the call returns at once.
     */
    public static void displayAlert(String title, String message)
    {
        if (!Platform.isFxApplicationThread())
        {
            Platform.runLater(() -> displayAlert(title, message));
            return;
        }
        Alert alert = new Alert(Alert.AlertType.INFORMATION, message, ButtonType.OK);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.showAndWait();
    }

    /**
     * @return true when the user presses OK, false on Cancel or when the dialog is closed.
     */
    public static boolean displayConfirm(String title, String message)
    {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, message, ButtonType.OK, ButtonType.CANCEL);
        alert.setTitle(title);
        alert.setHeaderText(null);
        return alert.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK;
    }

    /**
     * Like displayConfirm, with a check box. Confirmed with the box ticked, the database is saved
     * by sending "save" to the program before true is returned.
     */
    public static boolean displayConfirmQuit(String title, String message, String checkBoxText)
    {
        CheckBox checkBox = new CheckBox(checkBoxText);
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, message, ButtonType.OK, ButtonType.CANCEL);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.getDialogPane().setContent(new VBox(10, new Label(message), checkBox));
        if (alert.showAndWait().orElse(ButtonType.CANCEL) != ButtonType.OK)
        {
            return false;
        }
        if (checkBox.isSelected())
        {
            Main.callCommand("save");
        }
        return true;
    }

    /**
     * Shows the text in a read-only text area with an OK button.
     */
    public static void displayTextArea(String title, String text)
    {
        TextArea textArea = new TextArea(text);
        textArea.setEditable(false);
        Alert alert = new Alert(Alert.AlertType.INFORMATION, null, ButtonType.OK);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.getDialogPane().setContent(textArea);
        alert.showAndWait();
    }
}
