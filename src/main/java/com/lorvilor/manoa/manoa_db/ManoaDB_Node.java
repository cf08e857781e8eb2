/*
 * Holds one component of a Manoa database: a name, a type code, a count of dimensions, an extent
 * for each dimension, and a data array sized to match them. The constructor turns the type code
 * into a label with ManoaDB.getTypeString. It then allocates a byte, char, int, float, double,
 * Complexf or Complex array, nested one to three levels deep, or a single flat array when dim is
 * above three. readDataFromFile allocates nothing: it fills that array in place from a
 * little-endian stream, with the first index varying fastest. displayData prints the array to the
 * console and exportTabData writes it as comma-terminated text, so every cast they make must agree
 * with what the constructor allocated.
 */
package com.lorvilor.manoa.manoa_db;

import com.lorvilor.Alerts;
import com.lorvilor.complexnumbers.Complex;
import com.lorvilor.complexnumbers.Complexf;
import com.lorvilor.fileutilities.cfiles.C_FilesLittleEndian;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * ManoaDB_Node controls creation, display and manipulation of a node for the Manoa database.
 * Each node corresponds to a single component.
 */
class ManoaDB_Node implements Serializable
{
    /**
     * Used only in toString output; setName may replace it after construction, unlike the final
     * shape fields.
     */
    private String name;
    /**
     * Numeric type code; every switch in this class turns it into a label with
     * ManoaDB.getTypeString, so allocation, reading, display and export all key off the same
     * string.
     */
    private final int type;
    /**
     * Number of meaningful entries in size; values 1 to 3 give nested arrays of that depth, and
     * any larger value gives a flattened one-dimensional array.
     */
    private final int dim;
    /**
     * The node's own copy of the first dim extents; getSize returns this same array reference, so
     * a caller that edits it changes the loop bounds used by reading, display and export.
     */
    private final int[] size;
    /**
     * Its runtime type is set once by the constructor from type and dim, for example float[][] for
     * REAL4 with dim 2; it stays null for REAL16 and unrecognized codes, and the other methods
     * cast it on that basis.
     */
    private Object data;

    /**
     * Written after every value by the numeric and complex displayData overloads; the export
     * helpers write their own literal comma instead.
     */
    static final String COMMA_SEPARATOR = ",";

    /**
     * Constructor for a node of a Manoa database.
     *
     * @param name Component name.
     * @param type Component type code.
     * @param dim Component dimension, the number of entries in size.
     * @param size Component size, the integer size for each of the dim entries.
     */
    protected ManoaDB_Node(String name, int type, int dim, int[] size)
    {
        //Set node variables
        this.name = name;
        this.type = type;
        this.dim = dim;
        this.size = new int[dim];
        // Copies only the first dim entries, so a longer size array is accepted and its trailing
        // entries are ignored; an array shorter than dim makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(size, 0, this.size, 0, dim);

        //Create data array based on the type
        switch (ManoaDB.getTypeString(this.type))
        {
            case "VOID":
                voidCreateData();
                break;
            case "CHAR1":
                char1CreateData();
                break;
            case "P_VOID":
                p_voidCreateData();
                break;
            case "INT4":
                int4CreateData();
                break;
            case "REAL4":
                real4CreateData();
                break;
            case "REAL8":
                real8CreateData();
                break;
            case "REAL16":
                // REAL16 gets no storage, so data remains null and readDataFromFile later rejects
                // this type with an IOException.
                System.out.println("Data type REAL16 not supported");
                break;
            case "COMP8":
                comp8CreateData();
                break;
            case "COMP16":
                comp16CreateData();
                break;
            default:
                // Unrecognized codes are only reported on the console, not thrown, so the node is
                // still created with null data.
                System.out.printf("Data type %d not supported%n", this.type);
        }
    }

    protected int getType()
    {
        return type;
    }

    protected int getDim()
    {
        return dim;
    }

    protected int[] getSize()
    {
        return size;
    }

    protected Object getData()
    {
        // Callers must cast the result by type and dim, the same way the display and export
        // dispatchers do; it is null when the type got no storage.
        return data;
    }

    /**
     * Only the name is mutable; type, dim and size stay fixed, so renaming never invalidates the
     * allocated data.
     */
    protected void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns a string representing the information about the component.
     *
     * @return String representing the information about the component.
     */
    @Override
    public String toString()
    {
        // Builds a padded type label followed by the name and extents; type REAL8, name temp and
        // size {10, 4} give the real(8) label then temp(10,4). size[0] is read without a check, so
        // dim must be at least one.
        StringBuilder sb = new StringBuilder();

        //Type
        switch (ManoaDB.getTypeString(type))
        {
            case "VOID":
                sb.append("void       ");
                break;
            case "CHAR1":
                sb.append("character      ");
                break;
            case "P_VOID":
                sb.append("pointer        ");
                break;
            case "INT4":
                sb.append("integer(4)     ");
                break;
            case "REAL4":
                sb.append("real(4)        ");
                break;
            case "REAL8":
                sb.append("real(8)        ");
                break;
            case "REAL16":
                sb.append("real(16)       ");
                break;
            // COMP8 is labelled complex(4) because each of its two parts is read as a float,
            // matching real(4); COMP16 pairs doubles and is labelled complex(8) in the same way.
            case "COMP8":
                sb.append("complex(4)     ");
                break;
            case "COMP16":
                sb.append("complex(8)     ");
                break;
            default:
                sb.append("unknown        ");
                break;
        }

        //Name
        sb.append(name).append("(").append(size[0]);

        //Size
        for (int i = 1; i < dim; i++)
            sb.append(",").append(size[i]);
        sb.append(")");

        return sb.toString();
    }

    /**
     * Creates the data array for type VOID based on the component's size.
     */
    private void voidCreateData()
    {
        //Create node
        switch (dim)
        {
            // Extents map straight to nested array levels, so size {4, 3} yields byte[4][3],
            // addressed as data[i][j] with i below 4 and j below 3.
            case 1:
                data = new byte[size[0]];
                break;
            case 2:
                data = new byte[size[0]][size[1]];
                break;
            case 3:
                data = new byte[size[0]][size[1]][size[2]];
                break;
            // For dim above three the extents are multiplied into one length; {2, 3, 4, 5} gives
            // 120 elements. The product is int arithmetic, so it wraps past Integer.MAX_VALUE, and
            // a negative total makes the allocation throw NegativeArraySizeException.
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                data = new byte[num];
        }
    }

    /**
     * Creates the data array for type char based on the component's size.
     */
    private void char1CreateData()
    {
        //Create node
        switch (dim)
        {
            // Uses the same shape rules as voidCreateData; the chars start as zero until
            // charReadToData fills them.
            case 1:
                data = new char[size[0]];
                break;
            case 2:
                data = new char[size[0]][size[1]];
                break;
            case 3:
                data = new char[size[0]][size[1]][size[2]];
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                data = new char[num];
        }
    }

    /**
     * Creates the data array for type void pointer (stored as 4 byte int) based on the component's size.
     */
    private void p_voidCreateData()
    {
        //Create node
        int4CreateData();
    }

    /**
     * Creates the data array for type integer(4) based on the component's size.
     */
    private void int4CreateData()
    {
        //Create node
        switch (dim)
        {
            // Also reached for P_VOID, so pointer components hold ints laid out exactly like INT4
            // components.
            case 1:
                data = new int[size[0]];
                break;
            case 2:
                data = new int[size[0]][size[1]];
                break;
            case 3:
                data = new int[size[0]][size[1]][size[2]];
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                data = new int[num];
        }
    }

    /**
     * Creates the data array for type real(4) based on the component's size.
     */
    private void real4CreateData()
    {
        //Create node
        switch (dim)
        {
            // Java zero-initializes primitive arrays, so a node that is never read displays and
            // exports zeros.
            case 1:
                data = new float[size[0]];
                break;
            case 2:
                data = new float[size[0]][size[1]];
                break;
            case 3:
                data = new float[size[0]][size[1]][size[2]];
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                data = new float[num];
        }
    }

    /**
     * Creates the data array for type real(8) based on the component's size.
     */
    private void real8CreateData()
    {
        //Create node
        switch (dim)
        {
            case 1:
                data = new double[size[0]];
                break;
            case 2:
                data = new double[size[0]][size[1]];
                break;
            case 3:
                data = new double[size[0]][size[1]][size[2]];
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                data = new double[num];
        }
    }

    /**
     * Creates the data array for type complex(8) based on the component's size.
     */
    private void comp16CreateData()
    {
        //Create node
        switch (dim)
        {
            // Unlike the primitive cases, allocation is delegated to Complex.createArray.
            // doubleComplexReadToData later calls set on each element, which needs every slot to
            // hold an object rather than null.
            case 1:
                data = Complex.createArray(size[0]);
                break;
            case 2:
                data = Complex.createArray(size[0], size[1]);
                break;
            case 3:
                data = Complex.createArray(size[0], size[1], size[2]);
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                data = Complex.createArray(num);
        }
    }

    /**
     * Creates the data array for type complex(4) based on the component's size.
     */
    private void comp8CreateData()
    {
        //Create node
        switch (dim)
        {
            // Mirrors comp16CreateData with the float-based Complexf; floatComplexReadToData has
            // the same need for a non-null object in every slot.
            case 1:
                data = Complexf.createArray(size[0]);
                break;
            case 2:
                data = Complexf.createArray(size[0], size[1]);
                break;
            case 3:
                data = Complexf.createArray(size[0], size[1], size[2]);
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                data = Complexf.createArray(num);
        }
    }

    /**
     * Reads data from a DB file for this component.
     *
     * @param input DB file.
     * @throws IOException When there's a problem reading from the file.
     */
    protected void readDataFromFile(FileInputStream input) throws IOException
    {
        // Switches on the same type string as the constructor, so each reader casts data to the
        // array type allocated there, and it reads one value per element of the node's shape.
        switch (ManoaDB.getTypeString(type))
        {
            case "VOID":
                // VOID, P_VOID, REAL16 and unknown codes throw before anything is read from input.
                throw new IOException("Reading data type VOID not yet implemented.");
            case "CHAR1":
                charReadToData(input);
                break;
            case "P_VOID":
                throw new IOException("Reading data type P_VOID not yet implemented.");
            case "INT4":
                intReadToData(input);
                break;
            case "REAL4":
                floatReadToData(input);
                break;
            case "REAL8":
                doubleReadToData(input);
                break;
            case "REAL16":
                throw new IOException("Data type REAL16 not supported");
            case "COMP8":
                floatComplexReadToData(input);
                break;
            case "COMP16":
                doubleComplexReadToData(input);
                break;
            default:
                throw new IOException(String.format("Data type %d not supported", type));
        }
    }

    /**
     * Each character comes from a single byte; casting a byte to char sign-extends it, so byte
     * values 0x80 to 0xFF become chars 0xFF80 to 0xFFFF rather than their unsigned values.
     */
    private void charReadToData(FileInputStream input) throws IOException
    {
        switch (dim)
        {
            case 1:
                for (int i = 0; i < size[0]; i++)
                    ((char[])data)[i] = (char)C_FilesLittleEndian.readByte(input);
                break;
            // i is the innermost loop, so the first index varies fastest in the file; for size {2,
            // 3} the order is [0][0], [1][0], [0][1], [1][1], [0][2], [1][2].
            case 2:
                for (int j = 0; j < size[1]; j++)
                {
                    for (int i = 0; i < size[0]; i++)
                        ((char[][])data)[i][j] = (char)C_FilesLittleEndian.readByte(input);
                }
                break;
            // Three levels extend that order: the value at file position n lands at i = n %
            // size[0], j = (n / size[0]) % size[1], k = n / (size[0] * size[1]); with size {2, 3,
            // 4}, n = 7 goes to [1][0][1].
            case 3:
                for (int k = 0; k < size[2]; k++)
                {
                    for (int j = 0; j < size[1]; j++)
                    {
                        for (int i = 0; i < size[0]; i++)
                            ((char[][][])data)[i][j][k] = (char)C_FilesLittleEndian.readByte(input);
                    }
                }
                break;
            // Flattened nodes take values in file order with no reordering, so element n of the
            // flat array is the nth value read.
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                for (int i = 0; i < num; i++)
                    ((char[])data)[i] = (char)C_FilesLittleEndian.readByte(input);
        }
    }

    private void byteReadToData(FileInputStream input) throws IOException
    {
        switch (dim)
        {
            case 1:
                for (int i = 0; i < size[0]; i++)
                    ((byte[])data)[i] = C_FilesLittleEndian.readByte(input);
                break;
            case 2:
                for (int j = 0; j < size[1]; j++)
                {
                    for (int i = 0; i < size[0]; i++)
                        ((byte[][])data)[i][j] = C_FilesLittleEndian.readByte(input);
                }
                break;
            case 3:
                for (int k = 0; k < size[2]; k++)
                {
                    for (int j = 0; j < size[1]; j++)
                    {
                        for (int i = 0; i < size[0]; i++)
                            ((byte[][][])data)[i][j][k] = C_FilesLittleEndian.readByte(input);
                    }
                }
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                for (int i = 0; i < num; i++)
                    ((byte[])data)[i] = C_FilesLittleEndian.readByte(input);
        }
    }

    /**
     * Same traversal as charReadToData, with one readInt call per element.
     */
    private void intReadToData(FileInputStream input) throws IOException
    {
        switch (dim)
        {
            case 1:
                for (int i = 0; i < size[0]; i++)
                    ((int[])data)[i] = C_FilesLittleEndian.readInt(input);
                break;
            case 2:
                for (int j = 0; j < size[1]; j++)
                {
                    for (int i = 0; i < size[0]; i++)
                        ((int[][])data)[i][j] = C_FilesLittleEndian.readInt(input);
                }
                break;
            case 3:
                for (int k = 0; k < size[2]; k++)
                {
                    for (int j = 0; j < size[1]; j++)
                    {
                        for (int i = 0; i < size[0]; i++)
                            ((int[][][])data)[i][j][k] = C_FilesLittleEndian.readInt(input);
                    }
                }
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                for (int i = 0; i < num; i++)
                    ((int[])data)[i] = C_FilesLittleEndian.readInt(input);
        }
    }

    /**
     * Same first-index-fastest traversal, with one readFloat call per element.
     */
    private void floatReadToData(FileInputStream input) throws IOException
    {
        switch (dim)
        {
            case 1:
                for (int i = 0; i < size[0]; i++)
                    ((float[])data)[i] = C_FilesLittleEndian.readFloat(input);
                break;
            case 2:
                for (int j = 0; j < size[1]; j++)
                {
                    for (int i = 0; i < size[0]; i++)
                        ((float[][])data)[i][j] = C_FilesLittleEndian.readFloat(input);
                }
                break;
            case 3:
                for (int k = 0; k < size[2]; k++)
                {
                    for (int j = 0; j < size[1]; j++)
                    {
                        for (int i = 0; i < size[0]; i++)
                            ((float[][][])data)[i][j][k] = C_FilesLittleEndian.readFloat(input);
                    }
                }
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                for (int i = 0; i < num; i++)
                    ((float[])data)[i] = C_FilesLittleEndian.readFloat(input);
        }
    }

    /**
     * Same traversal again, with one readDouble call per element.
     */
    private void doubleReadToData(FileInputStream input) throws IOException
    {
        switch (dim)
        {
            case 1:
                for (int i = 0; i < size[0]; i++)
                    ((double[])data)[i] = C_FilesLittleEndian.readDouble(input);
                break;
            case 2:
                for (int j = 0; j < size[1]; j++)
                {
                    for (int i = 0; i < size[0]; i++)
                        ((double[][])data)[i][j] = C_FilesLittleEndian.readDouble(input);
                }
                break;
            case 3:
                for (int k = 0; k < size[2]; k++)
                {
                    for (int j = 0; j < size[1]; j++)
                    {
                        for (int i = 0; i < size[0]; i++)
                            ((double[][][])data)[i][j][k] = C_FilesLittleEndian.readDouble(input);
                    }
                }
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                for (int i = 0; i < num; i++)
                    ((double[])data)[i] = C_FilesLittleEndian.readDouble(input);
        }
    }

    /**
     * Two floats are read per element. Java evaluates arguments left to right, so the first float
     * read is always set's first argument and the second float its second.
     */
    private void floatComplexReadToData(FileInputStream input) throws IOException
    {
        switch (dim)
        {
            case 1:
                for (int i = 0; i < size[0]; i++)
                    ((Complexf[])data)[i].set(C_FilesLittleEndian.readFloat(input), C_FilesLittleEndian.readFloat(input));
                break;
            case 2:
                for (int j = 0; j < size[1]; j++)
                {
                    for (int i = 0; i < size[0]; i++)
                        ((Complexf[][])data)[i][j].set(C_FilesLittleEndian.readFloat(input), C_FilesLittleEndian.readFloat(input));
                }
                break;
            case 3:
                for (int k = 0; k < size[2]; k++)
                {
                    for (int j = 0; j < size[1]; j++)
                    {
                        for (int i = 0; i < size[0]; i++)
                            ((Complexf[][][])data)[i][j][k].set(C_FilesLittleEndian.readFloat(input), C_FilesLittleEndian.readFloat(input));
                    }
                }
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                for (int i = 0; i < num; i++)
                    ((Complexf[])data)[i].set(C_FilesLittleEndian.readFloat(input), C_FilesLittleEndian.readFloat(input));
        }
    }

    /**
     * Double-precision counterpart of floatComplexReadToData: two readDouble calls per element,
     * passed to set in the same argument order.
     */
    private void doubleComplexReadToData(FileInputStream input) throws IOException
    {
        switch (dim)
        {
            case 1:
                for (int i = 0; i < size[0]; i++)
                    ((Complex[])data)[i].set(C_FilesLittleEndian.readDouble(input), C_FilesLittleEndian.readDouble(input));
                break;
            case 2:
                for (int j = 0; j < size[1]; j++)
                {
                    for (int i = 0; i < size[0]; i++)
                        ((Complex[][])data)[i][j].set(C_FilesLittleEndian.readDouble(input), C_FilesLittleEndian.readDouble(input));
                }
                break;
            case 3:
                for (int k = 0; k < size[2]; k++)
                {
                    for (int j = 0; j < size[1]; j++)
                    {
                        for (int i = 0; i < size[0]; i++)
                            ((Complex[][][])data)[i][j][k].set(C_FilesLittleEndian.readDouble(input), C_FilesLittleEndian.readDouble(input));
                    }
                }
                break;
            default:
                //Collapse into one dimension
                int num = size[0];
                for (int i = 1; i < dim; i++)
                    num *= size[i];
                for (int i = 0; i < num; i++)
                    ((Complex[])data)[i].set(C_FilesLittleEndian.readDouble(input), C_FilesLittleEndian.readDouble(input));
        }
    }

    /**
     * Displays the data on the console.
     */
    protected void displayData()
    {
        // Picks an overload by type string and dim; a dim above three reuses the one-dimensional
        // overload because the constructor allocated a flat array in that case.
        switch (ManoaDB.getTypeString(type))
        {
            // VOID, P_VOID and REAL16 only print a notice; no overload exists for their element
            // types.
            case "VOID":
                System.out.println("Cannot display data type");
                break;
            case "CHAR1":
                switch (dim)
                {
                    case 1:
                        displayData((char[])data);
                        break;
                    case 2:
                        displayData((char[][])data);
                        break;
                    case 3:
                        displayData((char[][][])data);
                        break;
                    default:
                        displayData((char[])data);
                }
                break;
            case "P_VOID":
                System.out.println("Cannot display data type");
                break;
            case "INT4":
                switch (dim)
                {
                    case 1:
                        displayData((int[])data);
                        break;
                    case 2:
                        displayData((int[][])data);
                        break;
                    case 3:
                        displayData((int[][][])data);
                        break;
                    default:
                        displayData((int[])data);
                        break;
                }
                break;
            case "REAL4":
                switch (dim)
                {
                    case 1:
                        displayData((float[])data);
                        break;
                    case 2:
                        displayData((float[][])data);
                        break;
                    case 3:
                        displayData((float[][][])data);
                        break;
                    default:
                        displayData((float[])data);
                        break;
                }
                break;
            case "REAL8":
                switch (dim)
                {
                    case 1:
                        displayData((double[])data);
                        break;
                    case 2:
                        displayData((double[][])data);
                        break;
                    case 3:
                        displayData((double[][][])data);
                        break;
                    default:
                        displayData((double[])data);
                        break;
                }
                break;
            case "REAL16":
                System.out.println("Cannot display data type");
                break;
            case "COMP8":
                switch (dim)
                {
                    case 1:
                        displayData((Complexf[])data);
                        break;
                    case 2:
                        displayData((Complexf[][])data);
                        break;
                    case 3:
                        displayData((Complexf[][][])data);
                        break;
                    default:
                        displayData((Complexf[])data);
                        break;
                }
                break;
            case "COMP16":
                switch (dim)
                {
                    case 1:
                        displayData((Complex[])data);
                        break;
                    case 2:
                        displayData((Complex[][])data);
                        break;
                    case 3:
                        displayData((Complex[][][])data);
                        break;
                    default:
                        displayData((Complex[])data);
                        break;
                }
                break;
            // Unknown codes print their number, matching the message the constructor gives.
            default:
                System.out.printf("Data type %d not supported%n", type);
        }
    }

    /**
     * Loops over size[0] only, writing the characters back to back on a single line.
     */
    private void displayData(char[] array)
    {
        for (int i = 0; i < size[0]; i++)
            System.out.print(array[i]);
        System.out.println("");
    }

    /**
     * Prints one line per first index i, with j running across the line. This is the reverse of
     * the file order, where i varied fastest. A blank line closes the block.
     */
    private void displayData(char[][] array)
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                System.out.print(array[i][j]);
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Each k gives one slice printed like the two-dimensional case, followed by a blank line, with
     * one more blank line after the last slice.
     */
    private void displayData(char[][][] array)
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    System.out.print(array[i][j][k]);
                System.out.println("");
            }
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Uses the product of all extents, so it serves both dim 1 and flattened nodes. It breaks the
     * line after every NUMPERLINE values, so 25 values print as lines of 10, 10 and 5, each value
     * followed by a comma. When the count is a multiple of 10, the final println adds an empty
     * line after the last full one.
     */
    private void displayData(int[] array)
    {
        final int NUMPERLINE = 10;
        int line = 0;

        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            System.out.print(array[i] + COMMA_SEPARATOR);
            line++;
            if (line == NUMPERLINE)
            {
                System.out.println("");
                line = 0;
            }
        }
        System.out.println("");
    }

    /**
     * Uses the same row layout as the char version, but each value ends in COMMA_SEPARATOR; a 2 by
     * 3 array prints lines such as 1,2,3, and 4,5,6, followed by a blank line.
     */
    private void displayData(int[][] array)
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                System.out.print(array[i][j] + COMMA_SEPARATOR);
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Same slice layout as the char version, with every value comma-terminated.
     */
    private void displayData(int[][][] array)
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    System.out.print(array[i][j][k] + COMMA_SEPARATOR);
                System.out.println("");
            }
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Same line-break rule as the int version; string concatenation renders each value through
     * Float.toString.
     */
    private void displayData(float[] array)
    {
        final int NUMPERLINE = 10;
        int line = 0;

        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            System.out.print(array[i] + COMMA_SEPARATOR);
            line++;
            if (line == NUMPERLINE)
            {
                System.out.println("");
                line = 0;
            }
        }
        System.out.println("");
    }

    private void displayData(float[][] array)
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                System.out.print(array[i][j] + COMMA_SEPARATOR);
            System.out.println("");
        }
        System.out.println("");
    }

    private void displayData(float[][][] array)
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    System.out.print(array[i][j][k] + COMMA_SEPARATOR);
                System.out.println("");
            }
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Same line-break rule again, with each value rendered through Double.toString by the
     * concatenation.
     */
    private void displayData(double[] array)
    {
        final int NUMPERLINE = 10;
        int line = 0;

        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            System.out.print(array[i] + COMMA_SEPARATOR);
            line++;
            if (line == NUMPERLINE)
            {
                System.out.println("");
                line = 0;
            }
        }
        System.out.println("");
    }

    private void displayData(double[][] array)
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                System.out.print(array[i][j] + COMMA_SEPARATOR);
            System.out.println("");
        }
        System.out.println("");
    }

    private void displayData(double[][][] array)
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    System.out.print(array[i][j][k] + COMMA_SEPARATOR);
                System.out.println("");
            }
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Breaks the line after five values instead of ten; each element is printed through its own
     * toString.
     */
    private void displayData(Complex[] array)
    {
        final int NUMPERLINE = 5;
        int line = 0;

        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            System.out.print(array[i] + COMMA_SEPARATOR);
            line++;
            if (line == NUMPERLINE)
            {
                System.out.println("");
                line = 0;
            }
        }
        System.out.println("");
    }

    /**
     * Rows follow the first index, and each element's toString is followed by a comma.
     */
    private void displayData(Complex[][] array)
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                System.out.print(array[i][j] + COMMA_SEPARATOR);
            System.out.println("");
        }
        System.out.println("");
    }

    private void displayData(Complex[][][] array)
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    System.out.print(array[i][j][k] + COMMA_SEPARATOR);
                System.out.println("");
            }
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Float-based counterpart of the Complex version, also breaking the line after every five
     * values.
     */
    private void displayData(Complexf[] array)
    {
        final int NUMPERLINE = 5;
        int line = 0;

        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            System.out.print(array[i] + COMMA_SEPARATOR);
            line++;
            if (line == NUMPERLINE)
            {
                System.out.println("");
                line = 0;
            }
        }
        System.out.println("");
    }

    private void displayData(Complexf[][] array)
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                System.out.print(array[i][j] + COMMA_SEPARATOR);
            System.out.println("");
        }
        System.out.println("");
    }

    private void displayData(Complexf[][][] array)
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    System.out.print(array[i][j][k] + COMMA_SEPARATOR);
                System.out.println("");
            }
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Exports the data for this component as delimited text.
     *
     * @param br Buffered writer.
     * @throws IOException When there's a problem exporting the data.
     */
    protected void exportTabData(BufferedWriter br) throws IOException
    {
        // Uses the same dispatch as displayData. Unsupported types call Alerts.displayAlert with a
        // title and message instead of printing, and nothing is written to br in that case.
        switch (ManoaDB.getTypeString(type))
        {
            case "VOID":
                Alerts.displayAlert("Exporting Data", "Cannot export data type");
                break;
            case "CHAR1":
                switch (dim)
                {
                    case 1:
                        exportTabData((char[])data, br);
                        break;
                    case 2:
                        exportTabData((char[][])data, br);
                        break;
                    case 3:
                        exportTabData((char[][][])data, br);
                        break;
                    default:
                        exportTabData((char[])data, br);
                }
                break;
            case "P_VOID":
                Alerts.displayAlert("Exporting Data", "Cannot export data type");
                break;
            case "INT4":
                switch (dim)
                {
                    case 1:
                        exportTabData((int[])data, br);
                        break;
                    case 2:
                        exportTabData((int[][])data, br);
                        break;
                    case 3:
                        exportTabData((int[][][])data, br);
                        break;
                    default:
                        exportTabData((int[])data, br);
                }
                break;
            case "REAL4":
                switch (dim)
                {
                    case 1:
                        exportTabData((float[])data, br);
                        break;
                    case 2:
                        exportTabData((float[][])data, br);
                        break;
                    case 3:
                        exportTabData((float[][][])data, br);
                        break;
                    default:
                        exportTabData((float[])data, br);
                }
                break;
            case "REAL8":
                switch (dim)
                {
                    case 1:
                        exportTabData((double[])data, br);
                        break;
                    case 2:
                        exportTabData((double[][])data, br);
                        break;
                    case 3:
                        exportTabData((double[][][])data, br);
                        break;
                    default:
                        exportTabData((double[])data, br);
                }
                break;
            case "REAL16":
                Alerts.displayAlert("Exporting Data", "Cannot export data type");
                break;
            case "COMP8":
                switch (dim)
                {
                    case 1:
                        exportTabData((Complexf[])data, br);
                        break;
                    case 2:
                        exportTabData((Complexf[][])data, br);
                        break;
                    case 3:
                        exportTabData((Complexf[][][])data, br);
                        break;
                    default:
                        exportTabData((Complexf[])data, br);
                }
                break;
            case "COMP16":
                switch (dim)
                {
                    case 1:
                        exportTabData((Complex[])data, br);
                        break;
                    case 2:
                        exportTabData((Complex[][])data, br);
                        break;
                    case 3:
                        exportTabData((Complex[][][])data, br);
                        break;
                    default:
                        exportTabData((Complex[])data, br);
                }
                break;
            default:
                // Unknown codes include their number in the alert text.
                Alerts.displayAlert("Exporting Data", String.format("Data type %d not supported", type));
        }
    }

    /**
     * Unlike the console version, this covers the product of all extents, so a flattened node is
     * written in full. BufferedWriter.write receives each char widened to int and writes it as one
     * character.
     */
    private void exportTabData(char[] array, BufferedWriter br) throws IOException
    {
        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
            br.write(array[i]);
        br.write(System.lineSeparator());
    }

    /**
     * Each first index becomes one line of characters ending in a line separator, with no empty
     * line after the block.
     */
    private void exportTabData(char[][] array, BufferedWriter br) throws IOException
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                br.write(array[i][j]);
            br.write(System.lineSeparator());
        }
    }

    /**
     * After each k slice, four extra line separators leave four empty lines before the next slice.
     */
    private void exportTabData(char[][][] array, BufferedWriter br) throws IOException
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    br.write(array[i][j][k]);
                br.write(System.lineSeparator());
            }
            for (int blank = 0; blank < 4; blank++)
                br.write(System.lineSeparator());
        }
    }

    /**
     * Writes one value per line, each followed by a comma, such as 7, then a line break; no extra
     * line closes the block.
     */
    private void exportTabData(int[] array, BufferedWriter br) throws IOException
    {
        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            br.write(array[i] + ",");
            br.write(System.lineSeparator());
        }
    }

    private void exportTabData(int[][] array, BufferedWriter br) throws IOException
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                br.write(array[i][j] + ",");
            br.write(System.lineSeparator());
        }
    }

    /**
     * Same slice layout as the other three-dimensional exports: rows per k, then four empty lines.
     */
    private void exportTabData(int[][][] array, BufferedWriter br) throws IOException
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    br.write(array[i][j][k] + ",");
                br.write(System.lineSeparator());
            }
            for (int blank = 0; blank < 4; blank++)
                br.write(System.lineSeparator());
        }
    }

    /**
     * Same per-line layout as the int version, but one extra line separator follows the last value
     * and leaves an empty line.
     */
    private void exportTabData(float[] array, BufferedWriter br) throws IOException
    {
        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            br.write(array[i] + ",");
            br.write(System.lineSeparator());
        }
        br.write(System.lineSeparator());
    }

    /**
     * Rows follow the first index with comma-terminated values, and no empty line closes the
     * block.
     */
    private void exportTabData(float[][] array, BufferedWriter br) throws IOException
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                br.write(array[i][j] + ",");
            br.write(System.lineSeparator());
        }
    }

    private void exportTabData(float[][][] array, BufferedWriter br) throws IOException
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    br.write(array[i][j][k] + ",");
                br.write(System.lineSeparator());
            }
            for (int blank = 0; blank < 4; blank++)
                br.write(System.lineSeparator());
        }
    }

    /**
     * Matches the int layout, with no trailing empty line.
     */
    private void exportTabData(double[] array, BufferedWriter br) throws IOException
    {
        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            br.write(array[i] + ",");
            br.write(System.lineSeparator());
        }
    }

    private void exportTabData(double[][] array, BufferedWriter br) throws IOException
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                br.write(array[i][j] + ",");
            br.write(System.lineSeparator());
        }
    }

    private void exportTabData(double[][][] array, BufferedWriter br) throws IOException
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    br.write(array[i][j][k] + ",");
                br.write(System.lineSeparator());
            }
            for (int blank = 0; blank < 4; blank++)
                br.write(System.lineSeparator());
        }
    }

    /**
     * Writes each element as its real and imaginary parts, re,im, on its own line, taken through
     * getRe and getIm rather than toString.
     */
    private void exportTabData(Complex[] array, BufferedWriter br) throws IOException
    {
        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            br.write(array[i].getRe() + "," + array[i].getIm() + ",");
            br.write(System.lineSeparator());
        }
    }

    /**
     * Each row holds size[1] pairs, so two elements give a line like 1.0,2.0,3.0,4.0, and an extra
     * line separator after the last row leaves an empty line.
     */
    private void exportTabData(Complex[][] array, BufferedWriter br) throws IOException
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                br.write(array[i][j].getRe() + "," + array[i][j].getIm() + ",");
            br.write(System.lineSeparator());
        }
        br.write(System.lineSeparator());
    }

    /**
     * Slices are separated by four empty lines, as in the other three-dimensional exports.
     */
    private void exportTabData(Complex[][][] array, BufferedWriter br) throws IOException
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    br.write(array[i][j][k].getRe() + "," + array[i][j][k].getIm() + ",");
                br.write(System.lineSeparator());
            }
            for (int blank = 0; blank < 4; blank++)
                br.write(System.lineSeparator());
        }
    }

    /**
     * Float-based counterpart of the Complex version, writing one re,im, pair per line.
     */
    private void exportTabData(Complexf[] array, BufferedWriter br) throws IOException
    {
        int num = 1;
        for (int value : size)
            num *= value;
        for (int i = 0; i < num; i++)
        {
            br.write(array[i].getRe() + "," + array[i].getIm() + ",");
            br.write(System.lineSeparator());
        }
    }

    /**
     * Like the Complex version, it ends with an extra empty line after the rows.
     */
    private void exportTabData(Complexf[][] array, BufferedWriter br) throws IOException
    {
        for (int i = 0; i < size[0]; i++)
        {
            for (int j = 0; j < size[1]; j++)
                br.write(array[i][j].getRe() + "," + array[i][j].getIm() + ",");
            br.write(System.lineSeparator());
        }
        br.write(System.lineSeparator());
    }

    /**
     * Same slice layout, with four empty lines after each k.
     */
    private void exportTabData(Complexf[][][] array, BufferedWriter br) throws IOException
    {
        for (int k = 0; k < size[2]; k++)
        {
            for (int i = 0; i < size[0]; i++)
            {
                for (int j = 0; j < size[1]; j++)
                    br.write(array[i][j][k].getRe() + "," + array[i][j][k].getIm() + ",");
                br.write(System.lineSeparator());
            }
            for (int blank = 0; blank < 4; blank++)
                br.write(System.lineSeparator());
        }
    }
}
