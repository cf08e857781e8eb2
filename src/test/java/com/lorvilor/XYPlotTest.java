/*
 * Checks XY_Plot against a project database that holds one member for each case. XY_Plot refuses
 * integer and four-dimensional arrays and turns chosen combo boxes into zero-based column numbers.
 * Its dialog stays open until a Y column is picked, and it draws one line series for each
 * non-blank Y column. Every test shares the project that project sets up once and stores in the
 * static fields Main.preferences and Main.project.
 */
package com.lorvilor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XYPlotTest
{
    @BeforeAll
    static void project() throws IOException
    {
        // A temporary home folder receives the file written by the Preferences constructor.
        File dir = Files.createTempDirectory("xyplot").toFile();
        System.setProperty("user.home", dir.getPath());
        Fx.start();
        Main.preferences = new Main().new Preferences();
        // Six members, each with a type code (8 for real(8), 4 for integers), its dimensions and
        // its values listed first index fastest: m is 3 by 2, tab holds two 2 by 2 tables, tv and
        // long are real vectors of two and four values, ids is an integer vector and d4 has four
        // dimensions.
        new DbFile()
                .member("m", 8, new int[]{3, 2}, 1, 2, 3, 10, 20, 30)
                .member("tab", 8, new int[]{2, 2, 2}, 1, 2, 3, 4, 5, 6, 7, 8)
                .member("tv", 8, new int[]{2}, 0.5, 0.7)
                .member("long", 8, new int[]{4}, 1, 2, 3, 4)
                .member("ids", 4, new int[]{2}, 1, 2)
                .member("d4", 8, new int[]{1, 1, 1, 1}, 1)
                .end().writeTo(new File(dir, "p.db"));
        // Main.project is static, so every test here works on this one loaded database.
        Main.project = new Project("p", dir.getPath());
        Main.project.loadDatabase();
        Fx.ok("Imported 6 items");
    }

    private static ComboBox<String> combo(Stage dialog, String label)
    {
        // The dialog places each combo box as the graphic of a Label, so the Label is matched by
        // its exact text and the cast yields its combo box.
        return (ComboBox<String>) Fx.find(dialog, Label.class, l -> label.equals(l.getText())).getGraphic();
    }

    private static List<List<Number>> points(XYChart.Series<Number, Number> series)
    {
        // Each data point becomes an [x, y] list, so a whole series can be compared with nested
        // List.of values.
        return series.getData().stream().map(d -> List.of(d.getXValue(), d.getYValue())).collect(Collectors.toList());
    }

    @Test
    void onlyRealArraysOfOneToThreeDimensionsArePlotted()
    {
        XY_Plot ints = new XY_Plot("ids");
        Fx.later(ints::dialogXYPlot);
        // ids holds integers and fails the real-type check, while d4 is real but fails the
        // dimension check.
        Fx.ok("Array must be real values");
        XY_Plot fourD = new XY_Plot("d4");
        Fx.later(fourD::dialogXYPlot);
        Fx.ok("Array must be a 1D, 2D, or 3D real array (matrix)");
        assertFalse(ints.isPlotValid() || fourD.isPlotValid());
    }

    @Test
    void aBlankYColumnIsNoCurveAndOneYColumnIsNeeded()
    {
        XY_Plot plot = new XY_Plot("m");
        // Ten X and ten Y combo boxes are passed straight to setDataSelections without the dialog;
        // each Y list starts with a blank entry and the X lists do not.
        ComboBox[] x = new ComboBox[10];
        ComboBox[] y = new ComboBox[10];
        Fx.run(() -> {
            for (int i = 0; i < 10; i++)
            {
                x[i] = new ComboBox<>(javafx.collections.FXCollections.observableArrayList("1", "2"));
                y[i] = new ComboBox<>(javafx.collections.FXCollections.observableArrayList(" ", "1", "2"));
                x[i].getSelectionModel().select(0);
                y[i].getSelectionModel().select(0);
            }
        });
        // With every Y on the blank entry no curve is chosen, so the selection is refused.
        assertFalse(plot.setDataSelections(x, y));

        Fx.run(() -> {
            y[2].getSelectionModel().select(2);
            x[6].getSelectionModel().select(1);
            y[6].getSelectionModel().select(1);
        });
        assertTrue(plot.setDataSelections(x, y));
        // A blank Y gives -1, and a picked label becomes its zero-based column: Y row 2 picked "2"
        // and gives 1, and Y row 6 picked "1" and gives 0; X row 6 picked "2" and gives 1.
        assertArrayEquals(new int[]{-1, -1, 1, -1, -1, -1, 0, -1, -1, -1}, plot.getyColNumbers());
        assertEquals(1, plot.getxColNumbers()[6]);
    }

    @Test
    void theDialogTakesAnXVectorAndATableAndRefusesNoYColumn()
    {
        XY_Plot plot = new XY_Plot("tab");
        Fx.later(plot::dialogXYPlot);
        Stage dialog = Fx.window("X-Y Plot");
        ComboBox<String> xVector = combo(dialog, "Optional X vector:");
        // Of the two real vectors, only tv, whose two values match the two rows of tab's tables,
        // is offered besides the blank; long, with four values, and every other member are left
        // out.
        assertEquals(List.of(" ", "tv"), Fx.call(() -> List.copyOf(xVector.getItems())));

        Fx.later(Fx.button(dialog, "OK")::fire);
        Fx.ok("Select valid data to plot");
        // Pressing OK with no Y column chosen leaves the dialog showing.
        assertTrue(Fx.call(dialog::isShowing));

        Fx.run(() -> {
            xVector.getSelectionModel().select("tv");
            // Table # index 1 is tab's second table; Y1 index 2 and Y4 index 1 pick columns 2 and
            // 1, and Y2 and Y3 stay blank.
            combo(dialog, "Table #").getSelectionModel().select(1);
            combo(dialog, "Y1").getSelectionModel().select(2);
            combo(dialog, "Y4").getSelectionModel().select(1);
            Fx.button(dialog, "OK").fire();
        });
        Fx.waitFor("dialog closed", () -> !dialog.isShowing());
        assertTrue(plot.isPlotValid());

        Fx.run(plot::displayXYPlot);
        // The chart window takes the member name tab as its title.
        LineChart<Number, Number> chart = Fx.find(Fx.window("tab"), LineChart.class, c -> true);
        List<XYChart.Series<Number, Number>> series = Fx.call(() -> List.copyOf(chart.getData()));
        assertEquals(2, series.size());
        assertEquals("Line 1", series.get(0).getName());
        assertEquals("Line 2", series.get(1).getName());
        // Y1 is column 2 of table 2, Y4 column 1 of table 2; X comes from the vector
        assertEquals(List.of(List.of(0.5, 7.0), List.of(0.7, 8.0)), points(series.get(0)));
        assertEquals(List.of(List.of(0.5, 5.0), List.of(0.7, 6.0)), points(series.get(1)));
    }
}
