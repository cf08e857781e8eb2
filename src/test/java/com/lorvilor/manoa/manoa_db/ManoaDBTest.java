/*
 * Checks ManoaDB, which keeps named arrays in key order. The tests read a binary database file
 * built by DbFile, read one array from its own file, rename and remove members, print and export
 * values as comma text, and round-trip the whole map through Java serialization. readDB maps each
 * type code to a Java array type: 1 to char, 4 to int, 7 to float, 8 to double, 15 to Complexf and
 * 16 to Complex. Arrays nest one level per dimension up to three dimensions and are flat beyond
 * that. Three helpers write the file, capture System.out and collect exported text.
 */
package com.lorvilor.manoa.manoa_db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvilor.DbFile;
import com.lorvilor.Fx;
import com.lorvilor.complexnumbers.Complex;
import com.lorvilor.complexnumbers.Complexf;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManoaDBTest
{
    @TempDir
    File dir;

    @BeforeAll
    static void toolkit()
    {
        Fx.start();
    }

    private ManoaDB read(DbFile file) throws IOException
    {
        ManoaDB db = new ManoaDB();
        // Each call rewrites p.db in the test's temporary folder, so a later read replaces the
        // earlier file.
        db.readDB(file.writeTo(new File(dir, "p.db")).getPath());
        return db;
    }

    private static String stdout(Runnable action)
    {
        // The old stream is kept so that the finally block restores it even when the action
        // throws.
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try
        {
            action.run();
        }
        finally
        {
            System.setOut(old);
        }
        return bytes.toString();
    }

    private static String export(ManoaDB db, String name) throws IOException
    {
        StringWriter text = new StringWriter();
        // Closing the BufferedWriter through try-with-resources flushes its buffer into the
        // StringWriter before the text is read.
        try (BufferedWriter br = new BufferedWriter(text))
        {
            db.exportTabData(name, br);
        }
        return text.toString();
    }

    @Test
    void readDBReadsEveryTypeWithTheFirstIndexFastest() throws IOException
    {
        ManoaDB db = read(new DbFile()
                .member("txt", 1, new int[]{3}, 97, 98, 99)
                .member("i2", 4, new int[]{2, 3}, 1, 2, 3, 4, 5, 6)
                .member("f3", 7, new int[]{2, 2, 2}, 1, 2, 3, 4, 5, 6, 7, 8)
                .member("d1", 8, new int[]{2}, 0.5, 1.5)
                .member("c8", 15, new int[]{2}, 1, 2, 3, 4)
                .member("c16", 16, new int[]{2, 2}, 1, 2, 3, 4, 5, 6, 7, 8)
                .member("d4", 8, new int[]{1, 2, 1, 2}, 1, 2, 3, 4)
                .end());
        Fx.ok("Imported 7 items");

        // Keys come back in string order, so c16 sorts before c8.
        assertEquals(List.of("c16", "c8", "d1", "d4", "f3", "i2", "txt"), List.copyOf(db.keySet()));
        // Type 1 becomes char[], and the codes 97, 98 and 99 give a, b and c.
        assertArrayEquals(new char[]{'a', 'b', 'c'}, (char[]) db.getData("txt"));
        // Values are stored first index fastest: for a 2 by 3 array, 1 to 6 fill [0][0], [1][0],
        // [0][1] and so on, so row 0 is 1, 3, 5.
        assertArrayEquals(new int[][]{{1, 3, 5}, {2, 4, 6}}, (int[][]) db.getData("i2"));
        float[][][] f3 = (float[][][]) db.getData("f3");
        // In f3 the value at [i][j][k] is 1 + i + 2j + 4k; for example, [0][0][1] is 1 + 4 = 5.
        assertEquals(2f, f3[1][0][0]);
        assertEquals(3f, f3[0][1][0]);
        assertEquals(5f, f3[0][0][1]);
        assertEquals(8f, f3[1][1][1]);
        assertArrayEquals(new double[]{0.5, 1.5}, (double[]) db.getData("d1"));
        // Type 15 pairs the values as real and imaginary parts, so element 1 is built from 3 and
        // 4.
        assertEquals("(3.0,4.0)", ((Complexf[]) db.getData("c8"))[1].toString());
        Complex[][] c16 = (Complex[][]) db.getData("c16");
        // c16 pairs 1 to 8 into four Complex values in the same order, so [1][0] is the second
        // pair (3,4) and [0][1] the third (5,6).
        assertEquals("(3.0,4.0)", c16[1][0].toString());
        assertEquals("(5.0,6.0)", c16[0][1].toString());
        // Four dimensions give a flat double[] in file order, while nodeDataSize still reports all
        // four sizes.
        assertArrayEquals(new double[]{1, 2, 3, 4}, (double[]) db.getData("d4"));
        assertArrayEquals(new int[]{1, 2, 1, 2}, db.nodeDataSize("d4"));
    }

    @Test
    void readDBStopsAtTheEndMarkAndRefusesUnsupportedTypes() throws IOException
    {
        // Member b is written after the end mark, so readDB never reaches it.
        ManoaDB db = read(new DbFile().member("a", 4, new int[]{1}, 7).end().member("b", 4, new int[]{1}, 8));
        assertEquals(List.of("a"), List.copyOf(db.keySet()));
        Fx.ok("Imported 1 items");

        // Codes 0, 3 and 9 must be refused with their type names VOID, P_VOID and REAL16 in the
        // message, and an unlisted code such as 42 with its number.
        for (int type : new int[]{0, 3, 9, 42})
        {
            IOException refused = assertThrows(IOException.class,
                    () -> read(new DbFile().member("x", type, new int[]{1}, 1).end()));
            assertTrue(refused.getMessage().contains(type == 0 ? "VOID" : type == 3 ? "P_VOID" : type == 9 ? "REAL16" : "42"),
                    refused.getMessage());
        }
        // readDB throws for a missing file, while readNodeFromFile gives the message "File not
        // found" and adds no member.
        assertThrows(IOException.class, () -> new ManoaDB().readDB(new File(dir, "none.db").getPath()));
    }

    @Test
    void readNodeFromFileReadsTheSizesThenTheData() throws IOException
    {
        File file = new File(dir, "m.bin");
        // The file holds the sizes and then the values of a 2 by 2 real(8) array.
        Files.write(file.toPath(), DbFile.array(8, new int[]{2, 2}, 1.0, 2.0, 3.0, 4.0));
        ManoaDB db = new ManoaDB();
        db.readNodeFromFile("m", file.getPath());

        assertArrayEquals(new int[]{2, 2}, db.nodeDataSize("m"));
        // First index fastest again: 1 and 2 fill column 0, and 3 and 4 fill column 1.
        assertArrayEquals(new double[][]{{1, 3}, {2, 4}}, (double[][]) db.getData("m"));

        db.readNodeFromFile("gone", new File(dir, "gone.bin").getPath());
        Fx.ok("File not found");
        assertFalse(db.isMember("gone"));
    }

    @Test
    void membersAreListedMovedAndRemovedByName()
    {
        ManoaDB db = new ManoaDB();
        db.addNode("b", 8, 1, new int[]{2});
        db.addNode("a", 4, 2, new int[]{1, 1});
        db.addNode("c", 16, 1, new int[]{1});

        // getNextMember walks the keys in order: null gives the first key and the last key gives
        // null.
        assertEquals("a", db.getNextMember(null));
        assertEquals("b", db.getNextMember("a"));
        assertNull(db.getNextMember("c"));
        assertTrue(db.isMember("b"));
        assertEquals("INT4", db.getTypeString("a"));
        assertEquals("COMP16", db.getTypeString("c"));
        // The static form maps a code to its name, and code 2 has none, so it gives UNKNOWN.
        assertEquals("UNKNOWN", ManoaDB.getTypeString(2));

        Object data = db.getData("b");
        db.moveNode("b", "z");
        assertFalse(db.isMember("b"));
        // assertEquals on arrays compares references, so moveNode keeps the same array object
        // under the new name.
        assertEquals(data, db.getData("z"));
        // longListing prints the type name, then the member name with its size in parentheses.
        assertTrue(stdout(() -> db.longListing()).contains("real(8)        z(2)"));
        assertTrue(stdout(() -> db.moveNode("missing", "y")).contains("Node does not exist"));
        assertFalse(db.isMember("y"));
        // Moving a member onto its own name keeps it.
        db.moveNode("a", "a");
        assertTrue(db.isMember("a"));

        db.removeNode("z");
        // With b renamed to z, removing z leaves a and c.
        assertEquals(2, db.size());
        db.clear();
        assertEquals(0, db.size());
        assertTrue(stdout(() -> db.longListing()).contains("Database is empty"));
    }

    @Test
    void displayAndExportLayout() throws IOException
    {
        ManoaDB db = read(new DbFile()
                .member("m", 8, new int[]{2, 2}, 1, 2, 3, 4)
                .member("v", 7, new int[]{2}, 1, 2)
                .member("c", 16, new int[]{2}, 1.5, -2, 3, 4)
                .member("cf", 15, new int[]{1, 2}, 1, 2, 3, 4)
                .member("t", 4, new int[]{1, 1, 2}, 5, 6)
                .member("n", 4, new int[]{12}, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
                .member("i4", 4, new int[]{1, 2, 1, 2}, 1, 2, 3, 4)
                .member("d4", 8, new int[]{2, 1, 1, 2}, 1, 2, 3, 4)
                .member("c4", 16, new int[]{1, 1, 1, 2}, 1, 2, 3, 4)
                .end());
        Fx.ok("Imported 9 items");

        // Export writes one line per row with a comma after every value, so the 2 by 2 m comes out
        // as rows 1, 3 and 2, 4.
        assertEquals("1.0,3.0,\n2.0,4.0,\n", export(db, "m"));
        // A 1-D real array is written one value per line and ends with an extra empty line.
        assertEquals("1.0,\n2.0,\n\n", export(db, "v"));
        // A 1-D complex array gives one line per value, real part then imaginary part, with no
        // extra empty line.
        assertEquals("1.5,-2.0,\n3.0,4.0,\n", export(db, "c"));
        // The 1 by 2 complex cf is one row of real and imaginary pairs followed by an empty line.
        assertEquals("1.0,2.0,3.0,4.0,\n\n", export(db, "cf"));
        // Each 1 by 1 table of t is written as its single value followed by four empty lines.
        assertEquals("5,\n\n\n\n\n6,\n\n\n\n\n", export(db, "t"));
        // more than three dimensions are stored flat: every value is exported
        assertEquals("1,\n2,\n3,\n4,\n", export(db, "i4"));
        assertEquals("1.0,\n2.0,\n3.0,\n4.0,\n", export(db, "d4"));
        // The four-dimensional complex c4 is flat too: one line per value, real part then
        // imaginary part.
        assertEquals("1.0,2.0,\n3.0,4.0,\n", export(db, "c4"));

        // displayData prints complex values in their (real,imaginary) form, each followed by a
        // comma.
        assertTrue(stdout(() -> db.displayData("c")).startsWith("(1.5,-2.0),(3.0,4.0),"));
        // Printing breaks the line after every ten values, so twelve values give a line of ten and
        // a line of two.
        assertEquals("1,2,3,4,5,6,7,8,9,10,\n11,12,\n", stdout(() -> db.displayData("n")));

        // addNode accepts type code 0, but export writes nothing for it.
        db.addNode("void", 0, 1, new int[]{1});
        assertEquals("", export(db, "void"));
        Fx.ok("Cannot export data type");
    }

    @Test
    void serializeAndDeserializeKeepTheValues() throws IOException, ClassNotFoundException
    {
        ManoaDB db = read(new DbFile().member("c", 16, new int[]{1}, 1.5, -2).member("m", 8, new int[]{1}, 3).end());
        Fx.ok("Imported 2 items");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream os = new ObjectOutputStream(bytes))
        {
            // The try-with-resources block closes the object stream, which flushes it before the
            // bytes are taken.
            db.serializeToOutputStream(os);
        }
        ManoaDB copy = new ManoaDB();
        try (ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            // A fresh ManoaDB gets back the same names and values, including the Complex array.
            copy.deserializeFromInputStream(is);
        }
        assertEquals(List.of("c", "m"), List.copyOf(copy.keySet()));
        assertEquals("(1.5,-2.0)", ((Complex[]) copy.getData("c"))[0].toString());
        assertArrayEquals(new double[]{3}, (double[]) copy.getData("m"));
    }
}
