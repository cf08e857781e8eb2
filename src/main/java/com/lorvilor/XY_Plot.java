package com.lorvilor;

import java.io.File;
import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

/**
 * Display a pop-up window with a 2D plot of selected curves, with the X-axis data taken from a
 * selected column of the array or from an optional X vector.
 * <p>
 * This pop-up window will allow the user to save the plot to a png image file.
 */
public class XY_Plot {

    /**
     * Maximum number of curves to plot.
     */
    private static final int MAX_CURVES = 10;

    /**
     * X-Y Plot Dialog Window Title.
     */
    private static final String XY_TITLE = "X-Y Plot";

    /**
     * Array data name.
     */
    private String dataName;

    /**
     * Optional X vector data name.
     */
    private String xDataName;

    /**
     * Plot title.
     */
    private String title;

    /**
     * Label for X-axis.
     */
    private String xAxisLabel;

    /**
     * Label for Y-axis.
     */
    private String yAxisLabel;

    /**
     * Legend names for each curve on the plot.
     */
    private String[] legendNames = new String[MAX_CURVES];

    /**
     * Column number to be used for the X-axis data of each curve.
     */
    private int[] xColNumbers;

    /**
     * Column number to be used for the Y-axis data of each curve.
     */
    private int[] yColNumbers;

    /**
     * Table number to plot for 3D array data.
     */
    private int tableNumber;

    /**
     * Symbols will be used for data points if true for each curve.
     */
    private boolean showSymbols;

    /**
     * Flag to indicate if valid data columns were selected for plotting.
     */
    private boolean isPlotValid;

    /**
     * Initialize the X-Y plot.
     */
    private XY_Plot() {
        for (int i = 0; i < MAX_CURVES; i++) {
            // Default legend names are "Line 1" through "Line 10".
            legendNames[i] = String.format("Line %d", i + 1);
        }
        xColNumbers = new int[MAX_CURVES];
        yColNumbers = new int[MAX_CURVES];
        // Stays false until OK is pressed with at least one Y column, so closing or cancelling the
        // first dialog leaves the plot invalid.
        this.isPlotValid = false;
    }

    /**
     * Construct the X-Y plot.
     *
     * @param dataName Name of the array.
     */
    public XY_Plot(String dataName) {
        this();
        this.dataName = dataName;
    }

    public String getDataName() {
        return dataName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getxAxisLabel() {
        return xAxisLabel;
    }

    public void setxAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

    public String getyAxisLabel() {
        return yAxisLabel;
    }

    public void setyAxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }

    /**
     * Returns the internal array, so changes made by the caller apply to later plots.
     */
    public String[] getLegendNames() {
        return legendNames;
    }

    public void setLegendNames(String[] legendNames) {
        this.legendNames = legendNames;
    }

    public int[] getxColNumbers() {
        return xColNumbers;
    }

    public void setxColNumbers(int[] xColNumbers) {
        this.xColNumbers = xColNumbers;
    }

    public int[] getyColNumbers() {
        return yColNumbers;
    }

    public void setyColNumbers(int[] yColNumbers) {
        this.yColNumbers = yColNumbers;
    }

    public boolean isShowSymbols() {
        return showSymbols;
    }

    public void setShowSymbols(boolean showSymbols) {
        this.showSymbols = showSymbols;
    }

    public boolean isPlotValid() {
        return isPlotValid;
    }

    public void setPlotValid(boolean plotValid) {
        isPlotValid = plotValid;
    }

    /**
     * Display a dialog to get the parameters used to display an X-Y plot.
     * <p>
     * If successful, the values will be stored internally in the class.
     * <p>
     * Table number is for 3D matrices.
     */
    public void dialogXYPlot() {

        int[] size = Project.db.nodeDataSize(dataName);
        String dataType = Project.db.getTypeString(dataName);
        int dim = size.length;

        // Arrays with more than three dimensions cannot be mapped to rows, columns and a table.
        if (dim > 3) {
            Alerts.displayAlert(XY_TITLE, "Array must be a 1D, 2D, or 3D real array (matrix)");
            return;
        }

        // Only REAL8 data can be cast to the double arrays that displayXYPlot reads.
        if (dataType.compareTo("REAL8") != 0) {
            Alerts.displayAlert(XY_TITLE, "Array must be real values");
            return;
        }

        Stage window = new Stage();
        window.initModality(Modality.APPLICATION_MODAL);
        window.setTitle(XY_TITLE);

        window.setMinWidth(600);

        // Window icons are only set when running on Windows.
        if (Main.preferences.isWindows()) {
            Image icon = new Image("/HYDRAN-XR-32x32.png");
            window.getIcons().add(icon);
            icon = new Image("/HYDRAN-XR-16x16.png");
            window.getIcons().add(icon);
        }

        // Menu bar with File options
        MenuBar topMenu = new MenuBar();
        topMenu.prefWidthProperty().bind(window.widthProperty());
        Menu fileMenu = new XYPlotFileMenu(window);
        topMenu.getMenus().add(fileMenu);
        // Where the platform provides a system menu bar, the menu is shown there instead of in the
        // window.
        topMenu.setUseSystemMenuBar(true);

        // Container for the menu bar
        HBox menuHBox = new HBox();
        menuHBox.getChildren().add(topMenu);

        window.setOnCloseRequest(event -> {
            window.close();
        });

        VBox mainVBox = new VBox();
        mainVBox.setPadding(new Insets(20, 10, 20, 10));
        mainVBox.setAlignment(Pos.CENTER);
        mainVBox.getChildren().add(menuHBox);

        // Plot title
        TextField txtFieldPlotTitle = new TextField();
        txtFieldPlotTitle.setPrefWidth(300);
        Label labelTitle = new Label("Plot Title", txtFieldPlotTitle);
        labelTitle.setContentDisplay(ContentDisplay.RIGHT);
        labelTitle.setGraphicTextGap(10);
        labelTitle.setAlignment(Pos.CENTER);
        mainVBox.getChildren().add(labelTitle);

        // Plot X-axis label
        TextField txtFieldXAxisLabel = new TextField();
        txtFieldXAxisLabel.setPrefWidth(150);
        Label xAxisLabel = new Label("X-axis Label", txtFieldXAxisLabel);
        xAxisLabel.setContentDisplay(ContentDisplay.RIGHT);
        xAxisLabel.setGraphicTextGap(10);

        // Plot Y-axis label
        TextField txtFieldYAxisLabel = new TextField();
        txtFieldYAxisLabel.setPrefWidth(150);
        Label yAxisLabel = new Label("Y-axis Label", txtFieldYAxisLabel);
        yAxisLabel.setContentDisplay(ContentDisplay.RIGHT);
        yAxisLabel.setGraphicTextGap(10);

        HBox axisLabelHBox = new HBox();
        axisLabelHBox.setPadding(new Insets(20, 10, 20, 10));
        axisLabelHBox.setSpacing(40.0);
        axisLabelHBox.setAlignment(Pos.CENTER);
        axisLabelHBox.getChildren().addAll(xAxisLabel, yAxisLabel);
        mainVBox.getChildren().add(axisLabelHBox);

        // Separator
        Separator separator = new Separator();
        separator.setMaxWidth(600);
        separator.setHalignment(HPos.CENTER);
        mainVBox.getChildren().add(separator);

        // Select columns for the X and Y values for up to 10 lines on the plot
        Text txtXYHeading = new Text("\nSelect the Column Number with the Data for Up to 10 Curves\n");
        txtXYHeading.setStyle("-fx-font-weight: bold");
        mainVBox.getChildren().add(txtXYHeading);

        // Column numbers in the data for X and Y for up to 10 plots
        ObservableList<String> xlistColumnNumbers = FXCollections.observableArrayList();
        ObservableList<String> ylistColumnNumbers = FXCollections.observableArrayList();
        // The blank first entry lets a curve slot be left empty; setDataSelections relies on it
        // being at index 0.
        ylistColumnNumbers.add(" ");

        // A 1D array has a single column
        int numCols = (dim > 1) ? size[1] : 1;
        for (int i = 1; i <= numCols; i++) {
            xlistColumnNumbers.add(String.format("%d", i));
            ylistColumnNumbers.add(String.format("%d", i));
        }

        // Column numbers in the data for the X and Y axes
        ComboBox[] xColumnComboBox = new ComboBox[MAX_CURVES];
        ComboBox[] yColumnComboBox = new ComboBox[MAX_CURVES];
        for (int i = 0; i < MAX_CURVES; i++) {
            // All ten boxes share one item list, but each keeps its own selection.
            xColumnComboBox[i] = new ComboBox(xlistColumnNumbers);
            xColumnComboBox[i].setEditable(false);
            xColumnComboBox[i].getSelectionModel().select(0);
            yColumnComboBox[i] = new ComboBox(ylistColumnNumbers);
            yColumnComboBox[i].setEditable(false);
            yColumnComboBox[i].getSelectionModel().select(0);
            // Eleven rows fit the blank entry plus ten columns without scrolling.
            yColumnComboBox[i].setVisibleRowCount(11);
        }

        Label[] xCol = new Label[MAX_CURVES];
        Label[] yCol = new Label[MAX_CURVES];
        for (int i = 0; i < MAX_CURVES; i++) {
            xCol[i] = new Label(String.format("X%d", i + 1), xColumnComboBox[i]);
            yCol[i] = new Label(String.format("Y%d", i + 1), yColumnComboBox[i]);
            xCol[i].setContentDisplay(ContentDisplay.RIGHT);
            xCol[i].setGraphicTextGap(10);
            yCol[i].setContentDisplay(ContentDisplay.RIGHT);
            yCol[i].setGraphicTextGap(10);
        }

        // Container for the X,Y col numbers
        VBox[] xyVBox = new VBox[MAX_CURVES];
        for (int i = 0; i < MAX_CURVES; i++) {
            xyVBox[i] = new VBox();
            xyVBox[i].setPadding(new Insets(10, 10, 10, 10));
            xyVBox[i].setSpacing(5.0);
            xyVBox[i].getChildren().addAll(xCol[i], yCol[i]);
        }

        HBox xy1to5HBox = new HBox();
        xy1to5HBox.setPadding(new Insets(0, 10, 0, 10));
        xy1to5HBox.setSpacing(40.0);
        xy1to5HBox.setAlignment(Pos.CENTER);
        // The 5/5 split into two rows and the heading text both assume MAX_CURVES is 10.
        for (int i = 0; i < 5; i++) {
            xy1to5HBox.getChildren().add(xyVBox[i]);
        }

        HBox xy6to10HBox = new HBox();
        xy6to10HBox.setPadding(new Insets(0, 10, 20, 10));
        xy6to10HBox.setSpacing(40.0);
        xy6to10HBox.setAlignment(Pos.CENTER);
        for (int i = 5; i < MAX_CURVES; i++) {
            xy6to10HBox.getChildren().add(xyVBox[i]);
        }
        mainVBox.getChildren().addAll(xy1to5HBox, xy6to10HBox);

        // Separator
        Separator separator2 = new Separator();
        separator2.setMaxWidth(600);
        separator2.setHalignment(HPos.CENTER);
        mainVBox.getChildren().add(separator2);

        // OK and Cancel buttons

        HBox okHBox = new HBox();
        okHBox.setPadding(new Insets(10, 10, 10, 10));
        okHBox.setSpacing(10.0);

        BorderPane bottomPane = new BorderPane();
        bottomPane.setPadding(new Insets(10, 10, 10, 10));

        // Optional X vector for data of interest
        ObservableList<String> xData = FXCollections.observableArrayList();
        xData.add(" ");
        // size[0] is the row count of the array, and candidate X vectors must match it.
        populateXData(xData, size[0]);
        ComboBox xDataComboBox = new ComboBox(xData);
        xDataComboBox.setEditable(false);
        Label xDataLabel = new Label("Optional X vector:", xDataComboBox);
        xDataLabel.setContentDisplay(ContentDisplay.RIGHT);
        HBox xDataHBox = new HBox();
        xDataHBox.setPadding(new Insets(10, 10, 10, 10));
        xDataHBox.setSpacing(10.0);
        xDataHBox.getChildren().add(xDataLabel);
        xDataHBox.setAlignment(Pos.CENTER_LEFT);
        xDataComboBox.getSelectionModel().select(0);

        bottomPane.setLeft(xDataHBox);

        // Select the desired table for a 3D data array
        int numTables = 1;

        if (dim == 3) {
            numTables = size[2];
        }

        ObservableList<String> tableNumbers = FXCollections.observableArrayList();
        for (int i = 1; i <= numTables; i++) {
            tableNumbers.add(String.format("%d", i));
        }

        // Table number of interest
        ComboBox tableComboBox = new ComboBox(tableNumbers);
        tableComboBox.setEditable(false);
        tableComboBox.setValue("1");
        Label tableLabel = new Label("Table #", tableComboBox);
        tableLabel.setContentDisplay(ContentDisplay.RIGHT);
        tableLabel.setMinWidth(120.0);
        if (dim == 3) {
            bottomPane.setCenter(tableLabel);
        }

        // Show symbols
        CheckBox symbolCheckBox = new CheckBox("Use symbols");
        symbolCheckBox.setMinWidth(100.0);
        symbolCheckBox.setSelected(true);

        // Ok and cancel buttons
        Button btnOK = new Button("OK");
        btnOK.setDefaultButton(true);
        Button btnCancel = new Button("Cancel");
        btnCancel.setOnAction(event -> {
            window.close();
        });
        okHBox.getChildren().addAll(symbolCheckBox, btnCancel, btnOK);
        okHBox.setAlignment(Pos.CENTER_RIGHT);
        bottomPane.setRight(okHBox);

        mainVBox.getChildren().add(bottomPane);

        window.setScene(new Scene(mainVBox));

        // Process Ok button press
        btnOK.setOnAction(event -> {
            title = txtFieldPlotTitle.getText();	// plot title
            this.xAxisLabel = txtFieldXAxisLabel.getText();
            this.yAxisLabel = txtFieldYAxisLabel.getText();
            showSymbols = symbolCheckBox.isSelected();
            // This is zero-based and used directly as the third subscript of 3D data. For 1D and
            // 2D arrays the list holds only "1", and the value is not read.
            tableNumber = tableComboBox.getSelectionModel().getSelectedIndex();
            xDataName = (String) xDataComboBox.getSelectionModel().getSelectedItem();
            // The window stays open on invalid input so the user can correct the selection; only a
            // valid OK closes it.
            setPlotValid(setDataSelections(xColumnComboBox, yColumnComboBox));
            if (isPlotValid) {
                window.close();
            } else {
                Alerts.displayAlert(XY_TITLE, "Select valid data to plot");
            }
        });

        // Blocks until the modal window closes, so the caller can read isPlotValid and the stored
        // settings right after this returns.
        window.showAndWait();
    }

    /**
     * Populate the list of optional X data vectors.
     *
     * @param xData   List to populate.
     * @param numRows Number of rows a vector must have to be listed.
     */
    private void populateXData(ObservableList<String> xData, int numRows) {

        // The walk over project members begins from null and ends when getNextMember returns null.
        String vectorName = Project.db.getNextMember(null);
        int[] size;
        String dataType;

        while (vectorName != null) {
            size = Project.db.nodeDataSize(vectorName);
            dataType = Project.db.getTypeString(vectorName);
            // Only 1D REAL8 vectors with exactly numRows entries qualify, so xData1D[i] stays in
            // range for every row i the plot reads.
            if (size.length == 1 && size[0] == numRows && dataType.compareTo("REAL8") == 0) {
                xData.add(vectorName);
            }
            vectorName = Project.db.getNextMember(vectorName);
        }
    }

    /**
     * Set the values for the X and Y column numbers that were selected by the user.
     * <p>
     * If selection is 0, no data will be plotted for that curve.
     *
     * @param xColumnComboBox List of the selected X column number for each curve.
     * @param yColumnComboBox List of the selected Y column number for each curve.
     * @return True if at least one Y column number was selected (i.e., not 0).
     */
    public boolean setDataSelections(ComboBox[] xColumnComboBox, ComboBox[] yColumnComboBox) {

        // Stays false when every Y box is left blank.
        boolean dataOK = false;

        for (int i = 0; i < MAX_CURVES; i++) {
            // The X list has no blank entry, so its index is already the zero-based column:
            // picking "3" gives index 2. An X choice is stored even for a slot whose Y is blank,
            // but such slots are never plotted.
            xColNumbers[i] = xColumnComboBox[i].getSelectionModel().getSelectedIndex();
            // The Y list starts with a blank entry, so index 0 means no curve and gives -1.
            // Picking "3" has index 3 and yields zero-based column 2.
            yColNumbers[i] = yColumnComboBox[i].getSelectionModel().getSelectedIndex() - 1;
            // At least one valid yColNumber must be present
            if (yColNumbers[i] >= 0) {
                dataOK = true;
            }
        }

        return dataOK;
    }

    /**
     * Display an X-Y plot in a new window.
     * <p>
     * Note that dialogXYPlot must be called before this method to set the objects internal
     * parameters for the plot.
     * <p>
     * A Chart.LineChart plot is used for the plot.
     */
    public void displayXYPlot() {

        // X-data is taken from the array itself when no X vector was selected
        boolean xDataIsSame;

        // Index 0 of the X vector list is the blank entry " ", selected by default, so this string
        // means no vector was chosen and X comes from the array columns. xDataName is only set by
        // an OK press in dialogXYPlot.
        if (xDataName.compareTo(" ") == 0) {
            xDataIsSame = true;
        } else {
            xDataIsSame = false;
        }

        int[] size = Project.db.nodeDataSize(dataName);

        final NumberAxis xAxis = new NumberAxis();
        final NumberAxis yAxis = new NumberAxis();

        if (xAxisLabel != null) {
            xAxis.setLabel(xAxisLabel);
        } else {
            xAxis.setLabel(" ");
        }

        if (yAxisLabel != null) {
            yAxis.setLabel(yAxisLabel);
        } else {
            yAxis.setLabel(" ");
        }

        LineChart<Number, Number> xyChart = new LineChart<Number, Number>(xAxis, yAxis);
        xyChart.setTitle(getTitle());
        xyChart.setCreateSymbols(this.showSymbols);
        // Without animation the series are drawn in their final state at once, so a saved snapshot
        // does not catch a transition.
        xyChart.setAnimated(false);

        XYChart.Series xySeries;
        int colX;
        int colY;
        int numCurves = 0;

        for (int k = 0; k < MAX_CURVES; k++) {
            // A negative Y column marks an empty slot, as set in setDataSelections.
            if (yColNumbers[k] >= 0) {
                numCurves++;
                colX = xColNumbers[k];
                colY = yColNumbers[k];
                xySeries = new XYChart.Series();
                // The legend counts plotted curves, not slots. If only Y3 and Y7 are set, they get
                // legendNames[0] and legendNames[1], which are "Line 1" and "Line 2" by default.
                xySeries.setName(legendNames[numCurves - 1]);

                if (xDataIsSame) {
                    switch (size.length) {
                        case 1:
                            double[] yData1D = (double[]) Project.db.getData(dataName);
                            for (int i = 0; i < size[0]; i++) {
                                xySeries.getData().add(new XYChart.Data(yData1D[i], yData1D[i]));
                            }
                            break;
                        case 2:
                            double[][] yData2D = (double[][]) Project.db.getData(dataName);
                            for (int i = 0; i < size[0]; i++) {
                                xySeries.getData().add(new XYChart.Data(yData2D[i][colX], yData2D[i][colY]));
                            }
                            break;
                        case 3:
                            double[][][] yData3D = (double[][][]) Project.db.getData(dataName);
                            for (int i = 0; i < size[0]; i++) {
                                xySeries.getData().add(new XYChart.Data(yData3D[i][colX][tableNumber], yData3D[i][colY][tableNumber]));
                            }
                            break;
                    }
                } else {
                    double[] xData1D = (double[]) Project.db.getData(xDataName);
                    switch (size.length) {
                        case 1:
                            double[] yData1D = (double[]) Project.db.getData(dataName);
                            for (int i = 0; i < size[0]; i++) {
                                xySeries.getData().add(new XYChart.Data(xData1D[i], yData1D[i]));
                            }
                            break;
                        case 2:
                            double[][] yData2D = (double[][]) Project.db.getData(dataName);
                            for (int i = 0; i < size[0]; i++) {
                                // With an X vector, colX is not used. X comes from row i of the
                                // vector, and populateXData only lists vectors whose length equals
                                // size[0].
                                xySeries.getData().add(new XYChart.Data(xData1D[i], yData2D[i][colY]));
                            }
                            break;
                        case 3:
                            double[][][] yData3D = (double[][][]) Project.db.getData(dataName);
                            for (int i = 0; i < size[0]; i++) {
                                xySeries.getData().add(new XYChart.Data(xData1D[i], yData3D[i][colY][tableNumber]));
                            }
                            break;
                    }
                }
                xyChart.getData().add(xySeries);
            }
        }

        Stage window = new Stage();
        window.setTitle(dataName);

        if (Main.preferences.isWindows()) {
            Image icon = new Image("/HYDRAN-XR-32x32.png");
            window.getIcons().add(icon);
            icon = new Image("/HYDRAN-XR-16x16.png");
            window.getIcons().add(icon);
        }

        VBox mainVBox = new VBox();
        Scene scene = new Scene(mainVBox, 800, 600);
        StackPane layout = new StackPane();
        layout.setPadding(new Insets(10, 10, 10, 10));

        // Binding the preferred size to the window makes the chart follow window resizes.
        xyChart.prefWidthProperty().bind(window.widthProperty());
        xyChart.prefHeightProperty().bind(window.heightProperty());

        layout.getChildren().add(xyChart);

        // Menu bar with File options
        MenuBar topMenu = new MenuBar();
        topMenu.prefWidthProperty().bind(window.widthProperty());
        // The pane passed here is what the Save item captures.
        Menu fileMenu = new XYPlotFileMenu(window, layout);
        topMenu.getMenus().add(fileMenu);
        topMenu.setUseSystemMenuBar(true);

        // Container for the menu bar
        HBox menuHBox = new HBox();
        menuHBox.getChildren().add(topMenu);

        mainVBox.getChildren().addAll(menuHBox, layout);

        window.setX(0);
        // The plot window opens at the top-left corner of the screen.
        window.setY(0);
        window.setScene(scene);
        window.show();
    }

    /**
     * Define the File menu items for the X-Y Plot window.
     * <p>
     * Save will save the plot in a png image file.
     */
    class XYPlotFileMenu extends Menu {
        public XYPlotFileMenu(Stage window, Scene scene) {
            super("File");
            MenuItem miClose = new MenuItem("Close");
            miClose.setAccelerator(KeyCombination.keyCombination("Shortcut+W"));
            getItems().add(miClose);

            MenuItem miSave = new MenuItem("Save");
            miSave.setAccelerator(KeyCombination.keyCombination("Shortcut+S"));
            getItems().add(new SeparatorMenuItem());
            getItems().add(miSave);

            miClose.setOnAction(event -> {
                window.close();
            });

            // Save the plot to an image file
            miSave.setOnAction(event -> {
                FileChooser chooser = new FileChooser();
                chooser.setTitle(XY_TITLE + " Save");
                chooser.setInitialDirectory(new File(Main.getProject().getProjectDirectory()));

                // Extension filters for image file types
                chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("jpg", "*.jpg"));
                chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("png", "*.png"));
                chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("tiff", "*.tiff"));
                File selectedFile = chooser.showSaveDialog(window);

                if (selectedFile != null) {

                    WritableImage snapShot = scene.snapshot(null);
                    try {
                        ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", selectedFile);
                    } catch (IOException e) {
                        Alerts.displayAlert("X-Y Plot", "Unable to save image");
                    }
                }
            });
        }

        /**
         * Constructor for the File menu.
         *
         * @param window Window that contains the menu.
         * @param pane   Pane that contains the controls to save.
         */
        public XYPlotFileMenu(Stage window, Pane pane) {
            super("File");

            MenuItem miClose = new MenuItem("Close");
            miClose.setAccelerator(KeyCombination.keyCombination("Shortcut+W"));
            getItems().add(miClose);
            getItems().add(new SeparatorMenuItem());
            MenuItem miSave = new MenuItem("Save");
            miSave.setAccelerator(KeyCombination.keyCombination("Shortcut+S"));
            getItems().add(miSave);

            miClose.setOnAction(event -> {
                window.close();
            });

            miSave.setOnAction(event -> {

                FileChooser chooser = new FileChooser();
                chooser.setTitle(XY_TITLE + " Save");
                chooser.setInitialDirectory(new File(Main.getProject().getProjectDirectory()));

                FileChooser.ExtensionFilter pngExtension =
                        new FileChooser.ExtensionFilter("png", "*.png");
                chooser.getExtensionFilters().add(pngExtension);

                File selectedFile = chooser.showSaveDialog(window);

                if (selectedFile != null) {

                    // Only the padded chart pane is captured, not the menu bar. The image is
                    // always written as PNG.
                    WritableImage snapShot = pane.snapshot(new SnapshotParameters(), null);
                    try {
                        ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", selectedFile);
                    } catch (IOException e) {
                        Alerts.displayAlert("X-Y Plot", "Unable to save image");
                    }
                }
            });
        }

        /**
         * Constructor for the File menu (no Save option).
         *
         * @param window Window that contains the menu.
         */
        public XYPlotFileMenu(Stage window) {
            // Used by the settings dialog, which has nothing to save.
            super("File");

            MenuItem miClose = new MenuItem("Close");
            miClose.setAccelerator(KeyCombination.keyCombination("Shortcut+W"));
            getItems().add(miClose);

            miClose.setOnAction(event -> {
                window.close();
            });
        }
    }
}
