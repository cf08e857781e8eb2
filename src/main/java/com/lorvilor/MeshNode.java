package com.lorvilor;

/**
 * One node line of a mesh file: the node number and its three coordinates.
 */
public class MeshNode
{
    private final float x;
    private final float y;
    private final float z;

    /**
     * The node number is the key under which Mesh keeps the node; it is not kept here.
     */
    public MeshNode(int id, float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getZ()
    {
        return z;
    }
}
