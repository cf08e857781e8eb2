/*
 * Checks that Mesh turns a text mesh file into a JavaFX TriangleMesh. Each element line gets its
 * own copies of its node coordinates, and each quad becomes two triangles. Each test writes lines
 * to a fresh temporary file through load. It then reads back the flat points array, three floats
 * per point, and the faces array, which pairs a point index with a texture-coordinate index at
 * each corner.
 */
package com.lorvilor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeshTest
{
    @TempDir
    File dir;

    /**
     * Five node lines, each an id followed by x, y and z in exponent notation; node 5 is the only
     * one off the z = 0 plane.
     */
    static final List<String> NODES = List.of(
            "     1  0.000000E+00  0.000000E+00  0.000000E+00",
            "     2  2.000000E+02  0.000000E+00  0.000000E+00",
            "     3  2.000000E+02  2.000000E+02  0.000000E+00",
            "     4  0.000000E+00  2.000000E+02  0.000000E+00",
            "     5  3.000000E+02  1.000000E+02 -1.000000E+02");

    @BeforeAll
    static void toolkit()
    {
        Fx.start();
    }

    private Mesh load(List<String> lines) throws IOException
    {
        File file = new File(dir, "test.msh");
        Files.write(file.toPath(), lines);
        return new Mesh(file.getPath());
    }

    private static float[] points(Mesh mesh)
    {
        // toArray(null) allocates a new float array sized to the current points.
        return mesh.triangleMesh.getPoints().toArray(null);
    }

    private static int[] faces(Mesh mesh)
    {
        return mesh.triangleMesh.getFaces().toArray(null);
    }

    @Test
    void quadAndTriangleGiveTheirOwnPointsAndFaces() throws IOException
    {
        List<String> lines = new java.util.ArrayList<>(List.of(
                "     1     1     2     3     4",
                "     2     2     5     3     0"));
        lines.addAll(NODES);    // nodes may follow the elements that use them
        Mesh mesh = load(lines);

        float[] points = points(mesh);
        // Seven points: four for the quad and three for the triangle whose fourth node number is
        // 0, so nodes 2 and 3 are stored twice.
        assertEquals(7 * 3, points.length);
        // Point 1 (floats 3 to 5) is node 2, the quad's second corner; point 5 (floats 15 to 17)
        // is node 5, the triangle's second corner.
        assertArrayEquals(new float[]{200, 0, 0}, java.util.Arrays.copyOfRange(points, 3, 6));
        assertArrayEquals(new float[]{300, 100, -100}, java.util.Arrays.copyOfRange(points, 15, 18));
        // The quad's points 0, 1, 2, 3 split into triangles 0, 1, 2 and 2, 3, 0, and the triangle
        // adds 4, 5, 6.
        assertArrayEquals(new int[]{0, 0, 1, 1, 2, 3, 2, 3, 3, 2, 0, 0, 4, 2, 5, 3, 6, 4}, faces(mesh));
    }

    @Test
    void collapsedQuadsNineColumnLinesAndUnmatchedLines() throws IOException
    {
        List<String> lines = new java.util.ArrayList<>(NODES);
        lines.addAll(List.of(
                "     1     1     2     3     3",
                "     2     9     9     9     9     1     2     3     4",
                "     3     1     2     3     4 extra",
                "4     1     2     3     4",
                "     6  1.0  2.0  3.0",
                "Elements"));
        Mesh mesh = load(lines);

        assertEquals((3 + 4) * 3, points(mesh).length);
        assertEquals(3 * 6, faces(mesh).length);
        // Point 6 is the quad's fourth corner, node 4, which shows that the nine-column line takes
        // its last four numbers.
        assertArrayEquals(new float[]{0, 200, 0}, java.util.Arrays.copyOfRange(points(mesh), 18, 21));
    }

    @Test
    void anUnreadableFileGivesNoMesh()
    {
        // A file that does not exist must give an invalid mesh with an empty points array, not an
        // exception.
        Mesh mesh = new Mesh(new File(dir, "none.msh").getPath());
        Fx.ok("Error reading mesh file.");
        assertFalse(mesh.isValid());
        assertEquals(0, points(mesh).length);
    }
}
