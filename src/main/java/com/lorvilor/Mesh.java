/*
 * Reads a text mesh file of numbered node lines and element lines, turns the elements into a
 * JavaFX TriangleMesh, and shows it in its own window. The constructor calls loadFromFile, which
 * fills nodeMap and rawElements, then processElements, which appends copies of node coordinates to
 * coordinates and matching point and texture indices to faces; both lists are then copied into
 * triangleMesh. displayMesh draws that one mesh through three MeshViews that share the same Rotate
 * objects, and mouse handlers pan, rotate and zoom all three together. Nothing is shown when
 * reading the file threw an IOException.
 */
package com.lorvilor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Rotate;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class Mesh
{
    private String meshFileName;
    /**
     * Built once in the constructor and shared by every MeshView; it stays empty when the file
     * could not be read.
     */
    TriangleMesh triangleMesh;
    /**
     * Element lines are held until the whole file is read, so every node line is already in
     * nodeMap when faces are built, whatever order the lines come in.
     */
    private List<MeshElement> rawElements;
    /**
     * Keyed by node number; a repeated number keeps the last line read, since put replaces the
     * earlier node.
     */
    private Map<Integer,MeshNode> nodeMap;
    /**
     * Flat x, y, z list; each element appends its own copies of its nodes, so a node shared by
     * several elements appears several times, and point index equals list position divided by
     * three.
     */
    private List<Float> coordinates;
    /**
     * Six ints per triangle in the order point, texcoord, point, texcoord, point, texcoord, which
     * is the default TriangleMesh face layout.
     */
    private List<Integer> faces;
    /**
     * Number of points appended so far, which is also the index the next appended point will get;
     * face indices must be written before addNode raises it.
     */
    private int nodeCount;

    /**
     * True only when loadFromFile finished without an IOException; a file with no matching lines
     * still counts as valid and gives an empty mesh.
     */
    boolean validMesh;

    private static final int MESH_WINDOW_WIDTH=800;
    private static final int MESH_WINDOW_HEIGHT=600;
    private static final Color MESH_WINDOW_COLOR=Color.WHITE;
    private static final SceneAntialiasing MESH_WINDOW_AA = SceneAntialiasing.BALANCED;
    /**
     * Scene position at the last press or drag, so each drag event applies only the movement since
     * the previous event.
     */
    private double meshMouseX;
    private double meshMouseY;
    /**
     * The same three Rotate objects go into every view's transforms, so changing one angle turns
     * all views together.
     */
    private Rotate meshRotateX, meshRotateY, meshRotateZ;

    public Mesh(String meshFileName)
    {
        this.meshFileName=meshFileName;
        triangleMesh=new TriangleMesh();

        rawElements = new ArrayList<>();
        nodeMap = new HashMap<>();
        coordinates = new ArrayList<>();
        faces = new ArrayList<>();

        // When reading fails, mesh building is skipped and triangleMesh keeps no points or faces.
        validMesh = loadFromFile(meshFileName);
        if(validMesh)
        {
            processElements();

            // convert to arrays for mesh building
            float[] coordinateArray = new float[coordinates.size()];
            int[] faceArray = new int[faces.size()];
            for (int i = 0; i < coordinateArray.length; i++)
            {
                coordinateArray[i] = coordinates.get(i);
            }
            for (int i = 0; i < faceArray.length; i++)
            {
                faceArray[i] = faces.get(i);
            }

            // build mesh
            triangleMesh.getPoints().addAll(coordinateArray);
            // Six texture coordinates with indices 0 to 5: (0,0), (1,0), (0,0.5), (1,0.5), (0,1),
            // (1,1); addTriangle uses indices 2, 3, 4 and addQuad uses 0, 1, 2, 3.
            triangleMesh.getTexCoords().addAll(
                    0, 0,
                    1, 0,
                    0, 0.5f,
                    1, 0.5f,
                    0, 1,
                    1, 1
            );
            // Point indices in faceArray refer to the coordinates added above; both were filled in
            // the same processElements pass, so they line up.
            triangleMesh.getFaces().addAll(faceArray);
        }
    }

    private boolean loadFromFile(String fileName)
    {
        // Node line: leading spaces, a node number, then three floats each written as digits, a
        // dot, digits and an exponent; matches() needs the whole line to fit, so any trailing text
        // rejects it.
        Pattern nodePattern = Pattern.compile("^[ ]+(\\d+)([ ]+-?\\d+\\.\\d+[E e][+ -]\\d+)([ ]+-?\\d+\\.\\d+[E e][+ -]\\d+)([ ]+-?\\d+\\.\\d+[E e][+ -]\\d+)");
        // Element line of exactly five integers: the element number followed by four node numbers.
        Pattern facePattern = Pattern.compile("^[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)");
        // Element line of exactly nine integers; only the first (element number) and the last four
        // (node numbers) are kept.
        Pattern facePatternGmsh = Pattern.compile("^[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)[ ]+(\\d+)");

        // read mesh file
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName)))
        {
            String line;
            while((line=bufferedReader.readLine())!=null)
            {
                Matcher faceMatcher = facePattern.matcher(line);
                Matcher faceMatcherGmsh = facePatternGmsh.matcher(line);
                Matcher nodeMatcher = nodePattern.matcher(line);

                // Patterns are tried as node, five-integer, nine-integer; a line that matches
                // none, such as a header, is skipped, and the integer patterns cannot match a node
                // line because its floats contain a dot.
                if(nodeMatcher.matches())
                {
                    // store mesh nodes in map for reference
                    // key by node number to avoid need for a second look-up table/map
                    // since we already have the node number associated with the face info
                    int id = Integer.parseInt(nodeMatcher.group(1));
                    MeshNode node = new MeshNode(id,
                            Float.parseFloat(nodeMatcher.group(2)),
                            Float.parseFloat(nodeMatcher.group(3)),
                            Float.parseFloat(nodeMatcher.group(4)));
                    nodeMap.put(id,node);
                }
                else if(faceMatcher.matches())
                {
                    // store mesh face info in memory
                    // process at end of file read
                    rawElements.add(new MeshElement(Integer.parseInt(faceMatcher.group(1)),
                            Integer.parseInt(faceMatcher.group(2)),
                            Integer.parseInt(faceMatcher.group(3)),
                            Integer.parseInt(faceMatcher.group(4)),
                            Integer.parseInt(faceMatcher.group(5))));
                }
                else if(faceMatcherGmsh.matches())
                {
                    // store mesh face info in memory
                    // process at end of file read
                    rawElements.add(new MeshElement(Integer.parseInt(faceMatcherGmsh.group(1)),
                            Integer.parseInt(faceMatcherGmsh.group(6)),
                            Integer.parseInt(faceMatcherGmsh.group(7)),
                            Integer.parseInt(faceMatcherGmsh.group(8)),
                            Integer.parseInt(faceMatcherGmsh.group(9))));
                }
            }
            // Reached at end of file even when no node or element lines matched.
            return true;
        }
        catch(IOException ex)
        {
            // A missing file lands here too, since FileNotFoundException is an IOException.
            Alerts.displayAlert(Main.windowTitle, "Error reading mesh file.");
            return false;
        }
    }

    /**
     * Every node number used by an element must have been read as a node line, because addTriangle
     * and addQuad pass nodeMap.get results straight to addNode.
     */
    private void processElements()
    {
        for (MeshElement element : rawElements)
        {
            // Any element that isTriangle rejects is drawn as a quadrilateral.
            if(element.isTriangle())
            {
                addTriangle(element);
            }
            else
            {
                addQuad(element);
            }
        }
    }

    /**
     * Example: with nodeCount 6 the face written is 6,2,7,3,8,4, and node1 to node3 then become
     * points 6, 7 and 8.
     */
    private void addTriangle(MeshElement element)
    {
        // create mesh triangle
        // point 0  1st point in subset of 3 points used to build triangle
        // TexCoord index  2
        // point 1  2nd point in subset of 3 points used to build this triangle
        // TexCoord index  3
        // point 2  3rd point in subset of 3 points used to build this triangle
        // TexCoord index  4
        faces.add(nodeCount);
        faces.add(2);
        faces.add(nodeCount + 1);
        faces.add(3);
        faces.add(nodeCount + 2);
        faces.add(4);

        // Appending in node1, node2, node3 order makes points nodeCount, nodeCount + 1 and
        // nodeCount + 2 match the indices written above.
        addNode(nodeMap.get(element.getNode1()));
        addNode(nodeMap.get(element.getNode2()));
        addNode(nodeMap.get(element.getNode3()));
    }

    /**
     * Splits node1 to node4 into triangles (node1, node2, node3) and (node3, node4, node1), which
     * share the diagonal from node1 to node3. Example: nodeCount 3 gives faces 3,0,4,1,5,3 and
     * 5,3,6,2,3,0, then points 3 to 6 are appended.
     */
    private void addQuad(MeshElement element)
    {
        // create two mesh triangles which make up one quadrilateral

        // triangle 1
        faces.add(nodeCount);
        faces.add(0);
        faces.add(nodeCount + 1);
        faces.add(1);
        faces.add(nodeCount + 2);
        faces.add(3);

        // triangle 2
        faces.add(nodeCount + 2);
        faces.add(3);
        faces.add(nodeCount + 3);
        faces.add(2);
        faces.add(nodeCount);
        faces.add(0);

        // Four consecutive points are appended, so node4 becomes nodeCount + 3 as used by the
        // second triangle.
        addNode(nodeMap.get(element.getNode1()));
        addNode(nodeMap.get(element.getNode2()));
        addNode(nodeMap.get(element.getNode3()));
        addNode(nodeMap.get(element.getNode4()));
    }

    /**
     * Three floats per point keep coordinates.size() equal to three times nodeCount.
     */
    private void addNode(MeshNode node)
    {
        coordinates.add(node.getX());
        coordinates.add(node.getY());
        coordinates.add(node.getZ());
        nodeCount++;
    }

    public boolean isValid()
    {
        return validMesh;
    }

    /**
     * Builds a fresh window, views and handlers on each call, while every view wraps the same
     * triangleMesh.
     */
    public void displayMesh()
    {
        if(!isValid())
        {
            return;
        }

        // mesh window
        Stage window = new Stage();
        window.setTitle(Main.windowTitle + " Mesh");

        /****************************************************************
                Application icons for different icon sizes
         ****************************************************************/
        if (Main.preferences.isWindows())
        {
            Image icon32x32 = new Image("/HYDRAN-XR-32x32.png");
            window.getIcons().add(icon32x32);
            Image icon16x16 = new Image("/HYDRAN-XR-16x16.png");
            window.getIcons().add(icon16x16);
        }

        window.setX(0);
        window.setY(0);

        // rotation axes
        meshRotateX = new Rotate(110, Rotate.X_AXIS);
        meshRotateY = new Rotate(0, Rotate.Y_AXIS);
        meshRotateZ = new Rotate(45, Rotate.Z_AXIS);

        // The green view culls front faces so it shows back faces, and the yellow view culls back
        // faces so it shows front faces, giving each side of a surface its own colour.
        MeshView meshView1 = getMeshView(Color.LIGHTGREEN, CullFace.FRONT, DrawMode.FILL);
        meshView1.getTransforms().addAll(meshRotateX, meshRotateY, meshRotateZ);
        MeshView meshView2 = getMeshView(Color.LIGHTYELLOW, CullFace.BACK, DrawMode.FILL);
        meshView2.getTransforms().addAll(meshRotateX, meshRotateY, meshRotateZ);
        // The third view uses CullFace.NONE so the textured layer shows on both sides over the two
        // coloured views.
        MeshView meshView3 = getMeshViewWireFrame(Color.BLUE, CullFace.NONE, DrawMode.LINE);
        meshView3.getTransforms().addAll(meshRotateX, meshRotateY, meshRotateZ);

        // initial translation of the mesh view
        meshView1.setTranslateX(MESH_WINDOW_WIDTH / 2);
        meshView1.setTranslateY(MESH_WINDOW_HEIGHT / 2);
        meshView2.setTranslateX(MESH_WINDOW_WIDTH / 2);
        meshView2.setTranslateY(MESH_WINDOW_HEIGHT / 2);
        meshView3.setTranslateX(MESH_WINDOW_WIDTH / 2);
        meshView3.setTranslateY(MESH_WINDOW_HEIGHT / 2);

        AmbientLight ambientLight = new AmbientLight(Color.WHITE); // initial mesh lighting

        // use Group so mouse is able to pass through the menu
        Group layout = new Group();
        // The true argument requests a depth buffer, so overlapping 3D views hide each other by
        // depth rather than by child order.
        Scene scene = new Scene(layout, MESH_WINDOW_WIDTH, MESH_WINDOW_HEIGHT, true, MESH_WINDOW_AA);   // SceneAntialiasing.BALANCED
        scene.setFill(MESH_WINDOW_COLOR);

        // setup menu
        MenuBar topMenu = new MenuBar();
        topMenu.prefWidthProperty().bind(window.widthProperty());
        Menu fileMenu = new MeshFileMenu(window);
        topMenu.getMenus().add(fileMenu);

        // use the system menu bar if available (true on macOS)
        topMenu.setUseSystemMenuBar(true);

        // use HBox to allow menu bar to use the full width
        HBox menuHBox = new HBox();
        menuHBox.getChildren().add(topMenu);

        layout.getChildren().add(menuHBox);
        layout.getChildren().addAll(meshView1, meshView2);
        layout.getChildren().add(meshView3);
        layout.getChildren().add(ambientLight);

        // scene view coordinates
        scene.setCamera(new PerspectiveCamera(false));

        /*
        ****************************************************************************
                                            Mouse Events
        ****************************************************************************
         */
        scene.setOnMousePressed(mouse ->
        {
            meshMouseX = mouse.getSceneX();
            meshMouseY = mouse.getSceneY();
        });

        // Deltas are taken from the last stored position, which is updated at the end of the
        // handler so no movement is counted twice.
        scene.setOnMouseDragged(mouse ->
        {
            double dx = mouse.getSceneX() - meshMouseX;
            double dy = mouse.getSceneY() - meshMouseY;

            // A primary drag pans all three views by the same pixel amount; a secondary drag
            // rotates, dy turning about X and dx about Z, one degree per pixel.
            if (mouse.isPrimaryButtonDown())
            {
                meshView1.setTranslateX(meshView1.getTranslateX() + dx);
                meshView1.setTranslateY(meshView1.getTranslateY() + dy);
                meshView2.setTranslateX(meshView2.getTranslateX() + dx);
                meshView2.setTranslateY(meshView2.getTranslateY() + dy);
                meshView3.setTranslateX(meshView3.getTranslateX() + dx);
                meshView3.setTranslateY(meshView3.getTranslateY() + dy);
            }
            else if (mouse.isSecondaryButtonDown())
            {
                // rotation is altered when right mouse is dragged
                meshRotateX.setAngle(meshRotateX.getAngle() + dy);	// bind to negative dy for opposite direction
                meshRotateZ.setAngle(meshRotateZ.getAngle() + dx);
            }
            meshMouseX = mouse.getSceneX();
            meshMouseY = mouse.getSceneY();
        });

        scene.setOnScroll(wheel ->
        {
            // Zoom is additive rather than multiplicative: a deltaY of 40 adds 0.04 to every scale
            // factor of every view, and a negative deltaY shrinks them by the same rule.
            double ds = wheel.getDeltaY() * 0.001;
            meshView1.setScaleX(meshView1.getScaleX() + ds);
            meshView1.setScaleY(meshView1.getScaleY() + ds);
            meshView1.setScaleZ(meshView1.getScaleZ() + ds);
            meshView2.setScaleX(meshView2.getScaleX() + ds);
            meshView2.setScaleY(meshView2.getScaleY() + ds);
            meshView2.setScaleZ(meshView2.getScaleZ() + ds);
            meshView3.setScaleX(meshView3.getScaleX() + ds);
            meshView3.setScaleY(meshView3.getScaleY() + ds);
            meshView3.setScaleZ(meshView3.getScaleZ() + ds);
        });

        window.setScene(scene);
        window.show();
    } /* end displayMesh() */

    /**
     * Each call wraps the same triangleMesh, so geometry is shared and only material, culling and
     * draw mode differ between views.
     */
    public MeshView getMeshView(Color color, CullFace cullFace, DrawMode drawMode)
    {
        // mesh view
        MeshView meshView = new MeshView(triangleMesh);
        PhongMaterial material = new PhongMaterial();
        material.setDiffuseColor(color); // initial mesh color
        meshView.setMaterial(material);
        meshView.setCullFace(cullFace);	// green is FRONT	yellow is BACK
        meshView.setDrawMode(drawMode);

        return meshView;
    } /* end getMeshView() */

    /**
     * Like getMeshView but adds the texture image as the diffuse map, which PhongMaterial
     * multiplies by the diffuse colour.
     */
    public MeshView getMeshViewWireFrame(Color color, CullFace cullFace, DrawMode drawMode)
    {
        // mesh view
        MeshView meshView = new MeshView(triangleMesh);
        PhongMaterial material = new PhongMaterial();
        material.setDiffuseColor(color); // initial mesh color
        Image diffuseMap = new Image("/triquadtextureBlue.png");
        material.setDiffuseMap(diffuseMap);
        meshView.setMaterial(material);
        meshView.setCullFace(cullFace);
        // the wire frame comes from the texture, so the mesh is always filled
        meshView.setDrawMode(DrawMode.FILL);

        return meshView;
    } /* end getMeshViewWireFrame() */

    /**
     * Window menu whose constructors differ only in what Save captures: no Save item at all, the
     * whole Scene, or just the Group.
     */
    class MeshFileMenu extends Menu
    {
        public MeshFileMenu(Stage window)
        {
            super("File");

            MenuItem miClose = new MenuItem("Close");   // menu item for file close
            // Shortcut resolves to Ctrl or Cmd depending on the platform.
            miClose.setAccelerator(KeyCombination.keyCombination("Shortcut+W"));
            getItems().add(miClose);

            miClose.setOnAction(event -> window.close());
        }

        /**
         * Save writes a PNG of the whole scene, including its fill and the menu bar.
         */
        public MeshFileMenu(Stage window, Scene scene)
        {
            super("File");

            MenuItem miClose = new MenuItem("Close");   // menu item for file close
            miClose.setAccelerator(KeyCombination.keyCombination("Shortcut+W"));
            getItems().add(miClose);
            getItems().add(new SeparatorMenuItem());
            MenuItem miSave = new MenuItem("Save");   // menu item for file save
            miSave.setAccelerator(KeyCombination.keyCombination("Shortcut+S"));
            getItems().add(miSave);

            miClose.setOnAction(event -> window.close());

            miSave.setOnAction(event ->
            {
                FileChooser fileChooser = new FileChooser();

                fileChooser.setTitle("Save Mesh Image");
                // Main.getProject() is read when Save is chosen, not when the menu is built, so a
                // project must be loaded by then.
                fileChooser.setInitialDirectory(new File(Main.getProject().getProjectDirectory()));

                // Set extension filter
                FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("png", "*.png");
                fileChooser.getExtensionFilters().add(extFilter);

                // Show save file dialog
                File selectedFile = fileChooser.showSaveDialog(window);
                // Null means the dialog was cancelled, so nothing is written.
                if (selectedFile != null)
                {
                    // Passing null lets JavaFX allocate a new image sized to the scene.
                    WritableImage snapShot = scene.snapshot(null);
                    try
                    {
                        // Converted to a Swing BufferedImage because ImageIO does not accept a
                        // JavaFX image.
                        ImageIO.write(SwingFXUtils.fromFXImage(snapShot,null),"png",selectedFile);
                    }
                    catch (IOException e)
                    {
                        Alerts.displayAlert("Mesh Image", "Unable to save image");
                    }
                }
            });
        }

        /**
         * Same as the Scene version, but the snapshot covers only the Group's bounds and uses
         * default SnapshotParameters.
         */
        public MeshFileMenu(Stage window, Group layout)
        {
            super("File");

            MenuItem miClose = new MenuItem("Close");   // menu item for file close
            miClose.setAccelerator(KeyCombination.keyCombination("Shortcut+W"));
            getItems().add(miClose);
            getItems().add(new SeparatorMenuItem());
            MenuItem miSave = new MenuItem("Save");   // menu item for file save
            miSave.setAccelerator(KeyCombination.keyCombination("Shortcut+S"));
            getItems().add(miSave);

            miClose.setOnAction(event -> window.close());

            miSave.setOnAction(event ->
            {
                FileChooser fileChooser = new FileChooser();

                fileChooser.setTitle("Save Mesh Image");
                fileChooser.setInitialDirectory(new File(Main.getProject().getProjectDirectory()));

                // Set extension filter
                FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("png", "*.png");
                fileChooser.getExtensionFilters().add(extFilter);

                // Show save file dialog
                File selectedFile = fileChooser.showSaveDialog(window);
                if (selectedFile != null)
                {
                    WritableImage snapShot = layout.snapshot(new SnapshotParameters(), null);
                    try
                    {
                        ImageIO.write(SwingFXUtils.fromFXImage(snapShot,null),"png",selectedFile);
                    }
                    catch (IOException e)
                    {
                        Alerts.displayAlert("Mesh Image", "Unable to save image");
                    }
                }
            });
        }
    }


} /* end class Mesh */
